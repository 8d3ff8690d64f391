// The weather proxy stand-in's small place tables: the cities it can geocode, and the caller
// addresses its IP lookup knows. Not part of the app.
package weatherproxy;

import java.text.Normalizer;
import java.util.ArrayList;
import java.util.List;

class Places {
    static class City {
        final String name, region, country, countryCode;
        final double lat, lng;

        City(String name, String region, String country, String countryCode, double lat, double lng) {
            this.name = name;
            this.region = region;
            this.country = country;
            this.countryCode = countryCode;
            this.lat = lat;
            this.lng = lng;
        }
    }

    static final City[] CITIES = {
            new City("Paris", "Île-de-France", "France", "FR", 48.8566, 2.3522),
            new City("London", "England", "United Kingdom", "GB", 51.5074, -0.1278),
            new City("New York", "New York", "United States", "US", 40.7128, -74.006),
            new City("Tokyo", "Tokyo", "Japan", "JP", 35.6762, 139.6503),
            new City("Hanoi", "Hanoi", "Vietnam", "VN", 21.0285, 105.8542),
            new City("Sydney", "New South Wales", "Australia", "AU", -33.8688, 151.2093),
            new City("Cairo", "Cairo Governorate", "Egypt", "EG", 30.0444, 31.2357),
            new City("São Paulo", "São Paulo", "Brazil", "BR", -23.5505, -46.6333),
    };

    // Caller address -> city name. Besides the loopback, addresses of the documentation ranges
    // (RFC 5737), only lookup keys: nothing connects to them.
    static final String[][] IP_ADDRESSES = {
            {"127.0.0.1", "Hanoi"},
            {"192.0.2.10", "New York"},
            {"198.51.100.20", "Paris"},
            {"203.0.113.30", "Hanoi"},
    };

    static City byIp(String address) {
        for (String[] entry : IP_ADDRESSES) {
            if (entry[0].equals(address)) {
                return byName(entry[1]).get(0);
            }
        }
        return null;
    }

    /** Cities whose "name, country" starts with the text (case and accents ignored). */
    static List<City> byName(String text) {
        String key = plain(text);
        List<City> found = new ArrayList<>();
        for (City city : CITIES) {
            if (!key.isEmpty() && (plain(city.name + ", " + city.country).startsWith(key))) {
                found.add(city);
            }
        }
        return found;
    }

    /** The table city within 100 km of the point, or null. */
    static City near(double lat, double lng) {
        for (City city : CITIES) {
            double dLat = Math.toRadians(city.lat - lat), dLng = Math.toRadians(city.lng - lng);
            double a = Math.pow(Math.sin(dLat / 2), 2)
                    + Math.cos(Math.toRadians(lat)) * Math.cos(Math.toRadians(city.lat)) * Math.pow(Math.sin(dLng / 2), 2);
            if (2 * 6371 * Math.asin(Math.sqrt(a)) <= 100) {
                return city;
            }
        }
        return null;
    }

    private static String plain(String text) {
        return Normalizer.normalize(text, Normalizer.Form.NFD).replaceAll("\\p{M}", "").toLowerCase().trim();
    }
}
