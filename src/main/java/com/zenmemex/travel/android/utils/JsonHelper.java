/*
 * Wraps Gson around one shared GsonBuilder that has a Date adapter registered in a static block,
 * and creates a new Gson from it on every call. Dates are written as epoch milliseconds and read
 * back from either a bare number or the "/Date(ms)/" text form. Both parse methods log failures
 * and return null, while toJson2 lets exceptions through.
 */
package com.zenmemex.travel.android.utils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * JSON转换帮助类
 * 
 */
public class JsonHelper {
	/**
	 * Configured once in the static block before any method runs; each create() builds a Gson from
	 * the builder's settings at that moment.
	 */
	private final static GsonBuilder	gsonBuilder	= new GsonBuilder();
    
	static {
        gsonBuilder.registerTypeAdapter(Date.class,	new DateTypeAdapter());
    }
	
	public static <T> T fromJson(String jsonData, Class<T> clazz) {
		 Gson gson = gsonBuilder.create();
	        try {
	            // Malformed JSON or a type mismatch is logged and turned into null, so a null
	            // result can mean a JSON null or a failed parse.
	            return gson.fromJson(jsonData, clazz);
	        } catch (Exception e) {
	        		Logger.logInfo("JsonHelper :JsonPraseError!");
	            return null;
	        }
	}
	public static <T> T fromJsonType(String jsonData, Type clazz) {
		 Gson gson = gsonBuilder.create();
	        try {
	            return gson.fromJson(jsonData, clazz);
	        } catch (Exception e) {
	        	 e.printStackTrace();
    		Logger.logInfo("JsonHelper :JsonPraseError!");
	            return null;
	        }
	}

    /**
     * toJson方法
     * 
     * @param data
     * @return
     */
    public static String toJson2(Object data) {
        Gson gson = gsonBuilder.create();
        return gson.toJson(data);
    }

    /**
     * 静态类DateTypeAdapter
     */
    static class DateTypeAdapter implements JsonSerializer, JsonDeserializer {
        @Override
        public Object deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
            return deserializeDate(json, typeOfT, context);
        }

        @Override
        public JsonElement serialize(Object src, Type typeOfSrc, JsonSerializationContext context) {
            return serializeDate((Date) src, typeOfSrc, context);
        }

        public Date deserializeDate(JsonElement json, Type typeOfT, JsonDeserializationContext context) {

            // Expects a JSON primitive; an object or array fails in getAsJsonPrimitive.
            JsonPrimitive primitive = json.getAsJsonPrimitive();
            String jsonSource = primitive.getAsString();
 
            //将匹配出来的date=/Date(1448330370763)/格式,把前后的" / 有效部分 提取出来
            String pattern = "\\/(Date\\((.*?)(\\+.*)?\\))\\/";
 
            Pattern MY_PATTERN = Pattern.compile(pattern);
            Matcher mat = MY_PATTERN.matcher(jsonSource);
            // E.g. "/Date(1448330370763+0800)/" keeps group 2, "1448330370763", and drops the
            // offset in group 3; a bare "1448330370763" has no match and stays unchanged, so
            // numbers written by serializeDate read back.
            jsonSource = mat.replaceAll("$2");
            // 解析jsonSource 格式时间为 Date
            try {
                // A non-numeric remainder, such as an ISO date string, raises
                // NumberFormatException, which is rethrown unchecked; through fromJson it ends as
                // a null result.
                return new Date(new Long(jsonSource));
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }

        public JsonElement serializeDate(Date src, Type typeOfSrc, JsonSerializationContext context) {
            if (src != null) {
                // Dates serialize as a JSON number of milliseconds since the epoch.
                return new JsonPrimitive(src.getTime());
            } else {
                return null;
            }
        }
    }

}
