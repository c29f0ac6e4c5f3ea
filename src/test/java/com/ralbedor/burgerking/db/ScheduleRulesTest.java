/*
 * Checks the day and time rules of the data sources against a database that is emptied before each
 * test, with a local clock moved by swapping the default time zone. Helpers build lenient JSON in
 * the shape the server sends, parse it with Gson, and store restaurants, their opening and
 * delivery hours, facilities, offers and day schedules through the data sources. Each case sets
 * the clock with clockAt and passes the returned day code and current time to a query. It then
 * compares result names as sorted sets, so row order does not matter. restoreClock puts the
 * original zone back after every test.
 */
package com.ralbedor.burgerking.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.location.Location;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ralbedor.burgerking.model.CategoriesModel;
import com.ralbedor.burgerking.model.CouponScheduleModel;
import com.ralbedor.burgerking.model.CouponsModel;
import com.ralbedor.burgerking.model.ProductsModel;
import com.ralbedor.burgerking.model.PromotionsModel;
import com.ralbedor.burgerking.model.RestaurantFacilitiesModel;
import com.ralbedor.burgerking.model.RestaurantsModel;
import com.ralbedor.burgerking.model.TimingsModel;
import com.ralbedor.burgerking.util.DateTimeUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.SimpleTimeZone;
import java.util.TimeZone;
import java.util.TreeSet;

/**
 * The day and time rules behind the coupon, What's New, find-restaurant and delivery screens. The
 * local clock is set through the default time zone, so each case runs at a chosen time of day.
 */
@RunWith(RobolectricTestRunner.class)
public class ScheduleRulesTest {

    /**
     * Day codes 1 to 7; a schedule built from this makes a row exist for every day, so only the
     * time window decides.
     */
    private static final String EVERY_DAY = "1,2,3,4,5,6,7";
    /**
     * Captured when JUnit creates the test instance, before any clockAt call, so restoreClock can
     * undo the JVM-wide change.
     */
    private final TimeZone zone = TimeZone.getDefault();
    private final Gson gson = new Gson();
    private Context app;

    @Before
    public void freshDatabase() {
        app = RuntimeEnvironment.getApplication();
        // Deleting through the helper gives each test an empty database, so rows stored by one
        // test never appear in another's results.
        BurgerKingDBOpenHelper.getInstance(app).delete(app);
    }

    @After
    public void restoreClock() {
        TimeZone.setDefault(zone);
    }

    /** Sets the local clock to hh:mm today-or-so and returns today's day code. */
    private static String clockAt(String hhmm) {
        long day = 86400000L;
        long target = Integer.parseInt(hhmm.substring(0, 2)) * 3600000L + Integer.parseInt(hhmm.substring(3)) * 60000L;
        // This is the shift that makes the local time of day equal the target, brought into the
        // range 0 to one day; for example, now 10:00 UTC and target 09:05 gives -55 min, which
        // becomes 23 h 05 min.
        long offset = ((target - System.currentTimeMillis() % day) % day + day) % day;
        // Offsets above 12 h become the equivalent negative offset, so 23 h 05 min turns back into
        // -55 min. The real clock's seconds are kept, and the local date may differ from the UTC
        // date.
        TimeZone.setDefault(new SimpleTimeZone((int) (offset > day / 2 ? offset - day : offset), "Test"));
        // The day code is read under the new zone, so it matches whatever local date the shift
        // produced; callers pass it on to the queries.
        return String.valueOf(DateTimeUtils.getCurrentDayIndex());
    }

    private static String otherDay(String today) {
        // Next day code in the cycle, wrapping 7 to 1: "3" gives "4", and "7" gives 7 % 7 + 1 = 1,
        // so the result always differs from the input.
        return String.valueOf(Integer.parseInt(today) % 7 + 1);
    }

    private static TreeSet<String> names(List<?> models) {
        TreeSet<String> names = new TreeSet<>();
        if (models != null) {
            for (Object model : models) {
                // Picks the name getter by type, and any other model is cast to RestaurantsModel,
                // so only these three types may be passed. A null list yields an empty set, and
                // the TreeSet drops duplicates and ignores order.
                names.add(model instanceof CouponsModel ? ((CouponsModel) model).getName()
                        : model instanceof PromotionsModel ? ((PromotionsModel) model).getName() : ((RestaurantsModel) model).getName());
            }
        }
        return names;
    }

    private static TreeSet<String> set(String... names) {
        return new TreeSet<>(java.util.Arrays.asList(names));
    }

    /** Stores restaurants (JSON as the server sends them) with their hours and facilities. */
    private void restaurants(String json) {
        ArrayList<RestaurantsModel> list = gson.fromJson(json, new TypeToken<ArrayList<RestaurantsModel>>() {}.getType());
        ArrayList<TimingsModel> opening = new ArrayList<>();
        ArrayList<TimingsModel> delivery = new ArrayList<>();
        ArrayList<RestaurantFacilitiesModel> facilities = new ArrayList<>();
        // Gson fills the nested hour lists, but their items carry no restaurant id, so each one is
        // given its parent's id before the child tables are filled.
        for (RestaurantsModel r : list) {
            for (TimingsModel t : r.getOpeningDays()) {
                t.setRestaurantId(r.getId());
                opening.add(t);
            }
            for (TimingsModel t : r.getDeliveryDays()) {
                t.setRestaurantId(r.getId());
                delivery.add(t);
            }
            // facilitiesRest is a comma list such as "2,4", stored as one facility row per id.
            for (String id : r.getFacilitiesRest().split(",")) {
                RestaurantFacilitiesModel f = new RestaurantFacilitiesModel();
                f.setRestaurantId(r.getId());
                f.setFacilitesId(id);
                facilities.add(f);
            }
        }
        new RestaurantsDatasource(app).insertAll(list);
        new RestaurantOpeningHoursDatasource(app).insertAll(opening);
        new RestaurantDeliveryHoursDatasource(app).insertAll(delivery);
        new RestaurantFacilitiesDatasource(app).insertAll(facilities);
    }

    private static String restaurant(String id, String name, String city, String lat, String facilities, String delivery, String opening, String deliveryHours) {
        // The name is the only value in double quotes, so a name with an apostrophe such as Joe's
        // Diner does not end the string early. The country is always '8', which some tests replace
        // to move a row or to add fields.
        return "{id:'" + id + "',name:\"" + name + "\",address:'1 Main St',city:'" + city + "',region:'R',countryId:'8',latitute:" + lat
                + ",longitude:-6.26,facilitiesRest:'" + facilities + "',delivery:'" + delivery + "',isDeleted:'no',openingDays:[" + days(opening)
                + "],deliveryDays:[" + days(deliveryHours) + "]}";
    }

    /**
     * Turns "08:00-20:00" into seven entries, one per day code, with startTime "08:00" (the first
     * five characters) and endTime "20:00" (everything after the dash). An empty string yields no
     * entries and so a restaurant with no hours.
     */
    private static String days(String hours) {
        if (hours.isEmpty()) return "";
        StringBuilder json = new StringBuilder();
        for (String day : EVERY_DAY.split(",")) {
            json.append(json.length() > 0 ? "," : "").append("{name:'").append(day).append("',startTime:'")
                    .append(hours, 0, 5).append("',endTime:'").append(hours.substring(6)).append("'}");
        }
        return json.toString();
    }

    private static String offer(String id, String name, String hours, String endDate) {
        // Shared JSON for coupons and promotions in country '9'. The order equals the id, validity
        // runs from a fixed start to the end date at 23:59:59, and hours such as "20:00-04:00" are
        // split as in days.
        return "{id:'" + id + "',name:'" + name + "',countryId:'9',isDeleted:'no',order:'" + id + "',startDate:'2024-01-01 00:00:00',endDate:'"
                + endDate + " 23:59:59',startTime:'" + hours.substring(0, 5) + "',endTime:'" + hours.substring(6) + "'}";
    }

    private <T> ArrayList<T> rows(String json, Class<T[]> type) {
        // Parses a JSON array into a mutable list for insertAll; the array class picks the model
        // type.
        return new ArrayList<>(java.util.Arrays.asList(gson.fromJson(json, type)));
    }

    /**
     * Builds one schedule row per listed day code; the tests store promotion schedules with the
     * same model.
     */
    private static ArrayList<CouponScheduleModel> schedule(String id, String days) {
        ArrayList<CouponScheduleModel> rows = new ArrayList<>();
        for (String day : days.split(",")) {
            CouponScheduleModel row = new CouponScheduleModel();
            row.setCouponId(id);
            row.setDay(day);
            rows.add(row);
        }
        return rows;
    }

    @Test
    public void dateTimeRules() {
        clockAt("09:05");
        assertTrue(DateTimeUtils.getCurrentTime().startsWith("09:05:"));
        clockAt("21:30");
        assertTrue(DateTimeUtils.getCurrentTime().startsWith("21:3"));
        assertEquals("2024-05-01", DateTimeUtils.getSimpleDate("2024-05-01T10:20:30+02:00"));
        assertEquals("2025-01-01", DateTimeUtils.increamentDay("2024-12-31"));
        assertEquals("2024-02-29", DateTimeUtils.increamentDay("2024-02-28"));
        // Times compare as times of day with or without seconds, and a null side counts as equal.
        assertTrue(DateTimeUtils.compareTwoTimes("22:00", "02:00") > 0);
        assertTrue(DateTimeUtils.compareTwoTimes("08:00", "20:00:00") < 0);
        assertEquals(0, DateTimeUtils.compareTwoTimes("10:00", "10:00:00"));
        assertEquals(0, DateTimeUtils.compareTwoTimes(null, "10:00"));
        // Missing seconds are accepted: 2024-05-02 09:00 lies 24 h - 1 h = 23 h after 2024-05-01
        // 10:00:00.
        assertEquals(DateTimeUtils.getTimeInMiliSecond("2024-05-01 10:00:00") + 86400000L - 3600000L,
                DateTimeUtils.getTimeInMiliSecond("2024-05-02 09:00"));
        // An unparsable time part yields 0 rather than an exception.
        assertEquals(0, DateTimeUtils.getTimeInMiliSecond("2024-05-01 null"));
        assertEquals("10:30 PM", DateTimeUtils.generate12HoursTime("22:30"));
        // The midnight hour shows as 12 AM, and seconds are dropped.
        assertEquals("12:15 AM", DateTimeUtils.generate12HoursTime("00:15:00"));
    }

    @Test
    public void openNowFollowsTodaysHoursAlsoAcrossMidnight() {
        // Day is open 08:00-20:00 and Late 18:00-02:00 on every day, so Late's window crosses
        // midnight.
        restaurants("[" + restaurant("1", "Day", "Dublin", "53.35", "2", "no", "08:00-20:00", "") + ","
                + restaurant("2", "Late", "Dublin", "53.35", "2", "no", "18:00-02:00", "") + "]");
        RestaurantsDatasource datasource = new RestaurantsDatasource(app);
        Location here = new Location("test");

        String today = clockAt("12:00");
        // OtherDay fits 12:00 by its 10:00-14:00 hours but has them only on the next day code, so
        // the day filter alone excludes it.
        RestaurantsModel elsewhen = gson.fromJson(restaurant("3", "OtherDay", "Dublin", "53.35", "2", "no", "", ""), RestaurantsModel.class);
        TimingsModel hours = gson.fromJson("{name:'" + otherDay(today) + "',startTime:'10:00',endTime:'14:00',restaurantId:'3'}", TimingsModel.class);
        datasource.insertAll(new ArrayList<>(java.util.Collections.singletonList(elsewhen)));
        new RestaurantOpeningHoursDatasource(app).insertAll(new ArrayList<>(java.util.Collections.singletonList(hours)));
        assertEquals(set("Day"), names(datasource.findAllRestaurantsByOpenTimeFilter("8", here, "5", DateTimeUtils.getCurrentTime(), today)));

        today = clockAt("19:00");
        // 19:00 falls in both windows. At 23:30 Day has closed but Late has not, and at 03:00 Late
        // has closed at 02:00, so nothing is open.
        assertEquals(set("Day", "Late"), names(datasource.findAllRestaurantsByOpenTimeFilter("8", here, "5", DateTimeUtils.getCurrentTime(), today)));
        today = clockAt("23:30");
        assertEquals(set("Late"), names(datasource.findAllRestaurantsByOpenTimeFilter("8", here, "5", DateTimeUtils.getCurrentTime(), today)));
        today = clockAt("03:00");
        assertEquals(set(), names(datasource.findAllRestaurantsByOpenTimeFilter("8", here, "5", DateTimeUtils.getCurrentTime(), today)));
        // 01:00 is the after-midnight part of Late's window, checked through all three open-time
        // queries.
        today = clockAt("01:00");
        assertEquals(set("Late"), names(datasource.findAllRestaurantsByOpenTimeFilter("8", here, "5", DateTimeUtils.getCurrentTime(), today)));
        assertEquals(set("Late"), names(datasource.findAllRestaurantsByOpenTimeAndAmenityFilter("8", here, "5", "2", "", today)));
        // The lower-case search text still matches the city Dublin.
        assertEquals(set("Late"), names(datasource.findAllRestaurantsByFacilitiesAndSearchFilter("8", "", today, null, "dublin", true)));
    }

    @Test
    public void todaysCouponsAndPromotionsFollowTheirSchedule() {
        String today = clockAt("05:00");
        // At 05:00 only AllDay qualifies: OtherDay is scheduled on another day, Expired ended in
        // 2020, Breakfast opens at 06:00 and LateNight closed at 04:00.
        ArrayList<CouponsModel> coupons = gson.fromJson("[" + offer("1", "AllDay", "00:00-23:59", "2099-12-31") + ","
                + offer("2", "OtherDay", "00:00-23:59", "2099-12-31") + "," + offer("3", "Expired", "00:00-23:59", "2020-12-31") + ","
                + offer("4", "Breakfast", "06:00-11:00", "2099-12-31") + "," + offer("5", "LateNight", "20:00-04:00", "2099-12-31") + "]",
                new TypeToken<ArrayList<CouponsModel>>() {}.getType());
        new CouponsDatasource(app).insertAll(coupons);
        CouponsScheduleDatasource couponDays = new CouponsScheduleDatasource(app);
        couponDays.insertAll(schedule("1", EVERY_DAY));
        couponDays.insertAll(schedule("2", otherDay(today)));
        couponDays.insertAll(schedule("3", EVERY_DAY));
        couponDays.insertAll(schedule("4", EVERY_DAY));
        couponDays.insertAll(schedule("5", EVERY_DAY));
        assertEquals(set("AllDay"), names(new CouponsDatasource(app).findAll("9", today)));

        // Promotion 8 covers 05:00 by its hours but is scheduled on another day, so the day rule
        // excludes it.
        ArrayList<PromotionsModel> promotions = gson.fromJson("[" + offer("5", "AllDay", "00:00-23:59", "2099-12-31") + ","
                + offer("6", "LateNight", "20:00-04:00", "2099-12-31") + "," + offer("7", "Afternoon", "12:00-18:00", "2099-12-31") + ","
                + offer("8", "OtherDay", "04:00-06:00", "2099-12-31") + "]", new TypeToken<ArrayList<PromotionsModel>>() {}.getType());
        PromotionsDatasource datasource = new PromotionsDatasource(app);
        datasource.insertAll(promotions);
        PromotionsScheduleDatasource promotionDays = new PromotionsScheduleDatasource(app);
        for (String id : new String[]{"5", "6", "7"}) promotionDays.insertAll(schedule(id, EVERY_DAY));
        promotionDays.insertAll(schedule("8", otherDay(today)));
        assertEquals(set("AllDay"), names(datasource.findAll("9", today)));
        // Each call moves the clock, so the same rows pass or fail on time alone: 21:00 and 02:00
        // fall in LateNight's cross-midnight window, and 15:00 falls in Afternoon's.
        assertEquals(set("AllDay", "LateNight"), names(datasource.findAll("9", clockAt("21:00"))));
        assertEquals(set("AllDay", "Afternoon"), names(datasource.findAll("9", clockAt("15:00"))));
        assertTrue(names(datasource.findAll("9", clockAt("02:00"))).contains("LateNight"));
        // At 12:00 Breakfast's 06:00-11:00 window has closed.
        assertFalse(names(new CouponsDatasource(app).findAll("9", clockAt("12:00"))).contains("Breakfast"));
        assertTrue(names(new CouponsDatasource(app).findAll("9", clockAt("02:00"))).contains("LateNight"));
    }

    @Test
    public void restaurantsByFacilitiesDistanceAndSearchText() {
        restaurants("[" + restaurant("1", "Quay", "Dublin", "53.35", "2,4", "no", "00:00-23:59", "") + ","
                + restaurant("2", "Harbour", "Dublin", "53.30", "4", "no", "00:00-23:59", "") + ","
                + restaurant("3", "Joe's Diner", "Cork", "51.90", "7", "no", "00:00-23:59", "") + "]");
        RestaurantsDatasource datasource = new RestaurantsDatasource(app);
        Location here = new Location("test");
        // The location sits on Quay's coordinates; Harbour is 0.05 degrees south of it and Joe's
        // Diner in Cork about 1.45 degrees south.
        here.setLatitude(53.35);
        here.setLongitude(-6.26);

        // The list "2,7" matches a restaurant that has any one of them: Quay has 2 and Joe's Diner
        // has 7, while Harbour has only 4.
        assertEquals(set("Joe's Diner", "Quay"), names(datasource.findAllRestaurantsByAmenityFilter("8", here, "5", "2,7")));
        List<RestaurantsModel> all = datasource.findAllRestaurantsByDistanceFilter("8", here, "5");
        // DISTANCE_COMPARATOR puts the nearest first, which gives the order of the latitude gaps
        // above.
        java.util.Collections.sort(all, RestaurantsModel.DISTANCE_COMPARATOR);
        assertEquals("Quay Harbour Joe's Diner", all.get(0).getName() + " " + all.get(1).getName() + " " + all.get(2).getName());

        String today = clockAt("12:00");
        String now = DateTimeUtils.getCurrentTime();
        // The search text matches the city regardless of case; Joe's Diner is in Cork, so it is
        // left out.
        assertEquals(set("Harbour", "Quay"), names(datasource.findAllRestaurantsByFacilitiesAndSearchFilter("8", now, today, null, "dublin", false)));
        // Search text containing an apostrophe still finds the name.
        assertEquals(set("Joe's Diner"), names(datasource.findAllRestaurantsByFacilitiesAndSearchFilter("8", now, today, null, "Joe's", true)));
        // Quay also has facility 4, but neither its name nor its city contains "harb", so both the
        // facility and the text must match.
        assertEquals(set("Harbour"), names(datasource.findAllRestaurantsByFacilitiesAndSearchFilter("8", now, today, "4", "harb", true)));
    }

    @Test
    public void deliveryRestaurantsAndTheirHours() {
        // Delivers delivers 11:00-22:00 and Counter does not deliver. Night is moved to country
        // '6' and has delivery hours 18:00-02:00.
        restaurants("[" + restaurant("1", "Delivers", "Dublin", "53.35", "2", "yes", "08:00-23:00", "11:00-22:00") + ","
                + restaurant("2", "Counter", "Dublin", "53.35", "2", "no", "08:00-23:00", "") + ","
                + restaurant("3", "Night", "Dublin", "53.35", "2", "yes", "18:00-03:00", "18:00-02:00").replace("countryId:'8'", "countryId:'6'") + "]");
        RestaurantsDatasource datasource = new RestaurantsDatasource(app);

        // Only Delivers passes both the country and the delivery flag.
        assertEquals(set("Delivers"), names(datasource.findAllDeliveryRestaurants("8", "", "yes")));
        String today = clockAt("12:00");
        assertNotNull(datasource.findDeliveryValidRestaurantById("1", today, DateTimeUtils.getCurrentTime()));
        today = clockAt("22:30");
        // 22:30 is inside Delivers' opening hours but past its 22:00 delivery end, so the delivery
        // hours decide. Night is found at 22:30 and at 01:00, on either side of midnight.
        assertNull(datasource.findDeliveryValidRestaurantById("1", today, DateTimeUtils.getCurrentTime()));
        assertNotNull(datasource.findDeliveryValidRestaurantById("3", today, DateTimeUtils.getCurrentTime()));
        today = clockAt("01:00");
        assertNotNull(datasource.findDeliveryValidRestaurantById("3", today, DateTimeUtils.getCurrentTime()));
    }

    @Test
    public void newestRowIsLookedUpWithinTheCountry() {
        // The newer row of each table is in country '7', so a lookup for '8' that returns id 1
        // shows the maximum is taken within that country only.
        String old = "datetimeUpdated:'2024-01-01 00:00:00',countryId:'8'", recent = "datetimeUpdated:'2024-06-01 00:00:00',countryId:'7'";
        CategoriesDatasource categories = new CategoriesDatasource(app);
        categories.insertAll(rows("[{id:'1',name:'A'," + old + "},{id:'2',name:'B'," + recent + "}]", CategoriesModel[].class));
        assertEquals("1", categories.findMaxTimestamp("8").getId());
        ProductsDatasource products = new ProductsDatasource(app);
        products.insertAll(rows("[{id:'1',categoryId:'1'," + old + "},{id:'2',categoryId:'1'," + recent + "}]", ProductsModel[].class));
        assertEquals("1", products.findMaxTimestamp("8").getId());
        RestaurantsDatasource restaurants = new RestaurantsDatasource(app);
        // The replace swaps the fixed country for the timestamp-and-country pair.
        restaurants.insertAll(rows("[" + restaurant("1", "A", "Cork", "51.9", "2", "no", "", "").replace("countryId:'8'", old) + ","
                + restaurant("2", "B", "Cork", "51.9", "2", "no", "", "").replace("countryId:'8'", recent) + "]", RestaurantsModel[].class));
        assertEquals("1", restaurants.findMaxTimestamp("8").getId());
        PromotionsDatasource promotions = new PromotionsDatasource(app);
        promotions.insertAll(rows("[" + offer("1", "A", "00:00-23:59", "2099-12-31").replace("countryId:'9'", old) + ","
                + offer("2", "B", "00:00-23:59", "2099-12-31").replace("countryId:'9'", recent) + "]", PromotionsModel[].class));
        assertEquals("1", promotions.findMaxTimestamp("8").getId());
    }

    @Test
    public void promotionsKeepTheirStatusAndValidOnesFollowTheirRestaurants() {
        PromotionsDatasource promotions = new PromotionsDatasource(app);
        // The prefix replace inserts extra fields at the start of each object. Elsewhere lists
        // restaurant 1020, which contains "102" as text but is a different id.
        ArrayList<PromotionsModel> list = rows("[" + offer("1", "Now", "00:00-23:59", "2099-12-31").replace("{", "{status:'active',promotionsRests:'101,102',") + ","
                + offer("2", "Expired", "00:00-23:59", "2020-12-31").replace("{", "{promotionsRests:'102',") + ","
                + offer("3", "Elsewhere", "00:00-23:59", "2099-12-31").replace("{", "{promotionsRests:'1020',") + "]", PromotionsModel[].class);
        promotions.insertAll(list);
        for (String id : new String[]{"1", "2", "3"}) new PromotionsScheduleDatasource(app).insertAll(schedule(id, EVERY_DAY));
        assertEquals("active", promotions.findPromotionById("1").getStatus());
        // Now lists 102, Expired ended in 2020, and Elsewhere's 1020 is not matched, so the
        // restaurant id must equal a whole list item.
        assertEquals(set("Now"), names(promotions.findAllValidPromotions("102")));
        // Removing and re-adding the row, then updating it, each keep the status field as stored.
        promotions.removeById("1");
        promotions.add(list.get(0));
        assertEquals("active", promotions.findPromotionById("1").getStatus());
        list.get(0).setStatus("inactive");
        assertTrue(promotions.update(list.get(0)));
        assertEquals("inactive", promotions.findPromotionById("1").getStatus());
    }

    @Test
    public void hoursAndSchedulesUpdateTheirOwnRow() {
        restaurants("[" + restaurant("50", "R", "Dublin", "53.35", "2", "yes", "08:00-20:00", "11:00-22:00") + "]");
        RestaurantOpeningHoursDatasource opening = new RestaurantOpeningHoursDatasource(app);
        // The first of the seven opening rows is changed. The count staying at 7 shows that update
        // added no row, and the next row still ending at 20:00 shows that only the first row
        // changed.
        TimingsModel day = opening.findAll().get(0);
        day.setEndTime("21:00");
        assertTrue(opening.update(day));
        assertEquals(7, opening.findRestaurantOpeningHoursById("50").size());
        assertEquals("21:00 20:00", opening.findRestaurantOpeningHoursById("50").get(0).getEndTime() + " " + opening.findAll().get(1).getEndTime());
        RestaurantDeliveryHoursDatasource delivery = new RestaurantDeliveryHoursDatasource(app);
        // The same check for delivery rows, whose hours start as 11:00-22:00.
        day = delivery.findAll().get(0);
        day.setEndTime("23:00");
        assertTrue(delivery.update(day));
        assertEquals(7, delivery.findRestaurantDeliverygHoursById("50").size());
        assertEquals("23:00 22:00", delivery.findRestaurantDeliverygHoursById("50").get(0).getEndTime() + " " + delivery.findAll().get(1).getEndTime());
        PromotionsScheduleDatasource promotionDays = new PromotionsScheduleDatasource(app);
        // Two schedule rows for promotion 7; changing the first one's day to 3 must leave the
        // second at 2.
        promotionDays.insertAll(schedule("7", "1,2"));
        CouponScheduleModel row = promotionDays.findAll().get(0);
        row.setDay("3");
        assertTrue(promotionDays.update(row));
        assertEquals("3 2", promotionDays.findAll().get(0).getDay() + " " + promotionDays.findAll().get(1).getDay());
    }
}
