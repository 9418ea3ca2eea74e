/*
 * Holds place search results. Each ResultsBean is one place with a name, an address, an int
 * detail, a telephone number and a LocationBean position. A ResultsBean built by newInstance is
 * only read afterwards, because it has no setters.
 */
package cn.syrorix.im.component.map.entity;

/**
 * Result of a place search: one ResultsBean per place found.
 */
public class BaiduSearchPoiEntity {

    public static class ResultsBean {
        private String name;
        private String address;
        private int detail;
        private String telephone;
        private LocationBean location;

        public static ResultsBean newInstance(String name, String address, int detail, String telephone,
                                              double lng, double lat) {
            ResultsBean bean = new ResultsBean();
            bean.name = name;
            bean.address = address;
            bean.detail = detail;
            bean.telephone = telephone;
            bean.location = new LocationBean(lat, lng);
            return bean;
        }

        public String getName() {
            return name;
        }

        public String getAddress() {
            return address;
        }

        public int getDetail() {
            return detail;
        }

        public String getTelephone() {
            return telephone;
        }

        /**
         * Null when the place has no position.
         */
        public LocationBean getLocation() {
            return location;
        }
    }

    /**
     * Immutable: both coordinates are set once in the constructor.
     */
    public static class LocationBean {
        private double lat;
        private double lng;

        public LocationBean(double lat, double lng) {
            this.lat = lat;
            this.lng = lng;
        }

        public double getLat() {
            return lat;
        }

        public double getLng() {
            return lng;
        }
    }
}
