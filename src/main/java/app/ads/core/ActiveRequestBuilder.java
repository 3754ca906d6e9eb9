/*
 * Builder contract that takes a request body and header, then builds an ActiveRequest.
 */
package app.ads.core;

public interface ActiveRequestBuilder extends BaseBuilder
{

    ActiveRequestBuilder withBody(RequestBody body);
    ActiveRequestBuilder withHeader(RequestHeader header);
    ActiveRequest build();
}
