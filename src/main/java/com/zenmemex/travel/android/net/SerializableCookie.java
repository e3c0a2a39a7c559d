package com.zenmemex.travel.android.net;

import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Date;

import org.apache.http.cookie.Cookie;
import org.apache.http.impl.cookie.BasicClientCookie;

/**
 * A wrapper class for {@link Cookie} so we can serialize it's fields.
 */
public class SerializableCookie implements Serializable
{

	private static final long serialVersionUID = 6374381828722046732L;

	/**
	 * Both fields are transient; writeObject and readObject move the data by hand.
	 */
	private final transient Cookie cookie;
	private transient BasicClientCookie clientCookie;

	public SerializableCookie(Cookie cookie)
	{
		this.cookie = cookie;
	}

	/**
	 * After deserialization cookie is null, so the rebuilt clientCookie is returned.
	 */
	public Cookie getCookie()
	{
		Cookie bestCookie = cookie;
		if (clientCookie != null)
		{
			bestCookie = clientCookie;
		}
		return bestCookie;
	}

	private void writeObject(ObjectOutputStream out) 
	{
		try
		{
			// Write order must match readObject exactly; the stream carries no field names.
			out.writeObject(cookie.getName());
			out.writeObject(cookie.getValue());
			out.writeObject(cookie.getComment());
			out.writeObject(cookie.getDomain());
			out.writeObject(cookie.getExpiryDate());
			out.writeObject(cookie.getPath());
			out.writeInt(cookie.getVersion());
			out.writeBoolean(cookie.isSecure());			
		} catch (Throwable e) {
            // Passes checked exceptions out without declaring them.
            throw rethrow(e);
		}
	}

	private void readObject(ObjectInputStream in) 
	{
		try
		{
			String name = (String) in.readObject();
			String value = (String) in.readObject();
			
			// Name and value go to the constructor, so they are read first.
			clientCookie = new BasicClientCookie(name, value);
			clientCookie.setComment((String) in.readObject());
			clientCookie.setDomain((String) in.readObject());
			clientCookie.setExpiryDate((Date) in.readObject());
			clientCookie.setPath((String) in.readObject());
			clientCookie.setVersion(in.readInt());
			clientCookie.setSecure(in.readBoolean());			
		} catch (Throwable e) {
            throw rethrow(e);
		}
	}
    /**
     * Rethrows the given throwable without declaring it as a checked exception.
     * @param t the throwable to rethrow
     * @param <T> the type the throwable is treated as
     * @return never returns normally
     * @throws T always
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable t) throws T {
        throw (T) t;
    }
}
