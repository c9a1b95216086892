/*
 * Holds HTTP method constants; getName returns each one's method text.
 */
package network;

public enum HttpMethod {
    POST("POST");

    private final String name;

    HttpMethod(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
