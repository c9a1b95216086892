package network;

/**
 * Receives a server reply on the main thread; the reply is "" when the request failed.
 */
public interface ApiCallback {
    void onApiResponse(String response, int requestCode);
}
