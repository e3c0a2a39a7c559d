package com.zenmemex.travel.android.vo;

/**
 * The events posted on the app's event bus. Receivers take the nested event type as parameter.
 */
public class BusEvent {

    /**
     * A product was favoured or unfavoured.
     */
    public static class FavorEvent {

        /** id of the product */
        private long productId;

        /** true when favoured, false when unfavoured */
        private boolean add;

        /** number of favourites of the product after the change */
        private int favorCount;

        public long getProductId() {
            return productId;
        }

        public void setProductId(long productId) {
            this.productId = productId;
        }

        public boolean isAdd() {
            return add;
        }

        public void setAdd(boolean add) {
            this.add = add;
        }

        public int getFavorCount() {
            return favorCount;
        }

        public void setFavorCount(int favorCount) {
            this.favorCount = favorCount;
        }
    }

    /**
     * The state of a trade changed (paid, cancelled).
     */
    public static class TradeStateChangeEvent {

        /** id of the trade */
        private long tradeId;

        /** new state */
        private int state;

        /** text of the new state */
        private String stateLabel;

        public void setTradeId(long tradeId) {
            this.tradeId = tradeId;
        }

        public void setState(int state) {
            this.state = state;
        }

        public void setStateLabel(String stateLabel) {
            this.stateLabel = stateLabel;
        }
    }

    /**
     * A payment ended.
     */
    public static class PayEvent {

        /** id of the trade */
        private long tradeId;

        /** "success" or "failure" */
        private String msg;

        /** 1 when the payment succeeded, 0 when it failed */
        private int isSuccess;

        public void setTradeId(long tradeId) {
            this.tradeId = tradeId;
        }

        public void setMsg(String msg) {
            this.msg = msg;
        }

        public void setIsSuccess(int isSuccess) {
            this.isSuccess = isSuccess;
        }
    }

    /**
     * The city of the scenic spot lists changed.
     */
    public static class SecnicEvent {

        /** name of the chosen city */
        private String cityName;

        public String getCityName() {
            return cityName;
        }

        public void setCityName(String cityName) {
            this.cityName = cityName;
        }
    }

    /**
     * The CCB payment page returned to the app.
     */
    public static class CcbPayReturnEvent {

        /** parameters the payment page returned with, empty when the payment did not go through */
        private String param;

        public String getParam() {
            return param;
        }

        public void setParam(String param) {
            this.param = param;
        }
    }
}
