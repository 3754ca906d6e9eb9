/*
 * Pairs a KeyRequest with KeyData. create parses the data from the request's payload before
 * building the holder, and getRequest returns the stored request.
 */
package app.ads.core;

public final class ResponseHolder implements KeyDataSource
{
    public final KeyRequest request;
    public final KeyData generator;

    public final KeyRequest getRequest() {
        return this.request;
    }

    @Override
    public final KeyData getKeyData() {
        throw null;
    }

    public static ResponseHolder create(KeyRequest keyRequest) {
        KeyData data = KeyDataParser.parse(keyRequest.getPayload());
        return new ResponseHolder(keyRequest, data);
    }

    public ResponseHolder(KeyRequest request, KeyData generator) {
        this.request = request;
        this.generator = generator;
    }
}
