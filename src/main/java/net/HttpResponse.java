package net;

/** A 2xx answer: its body as the request's parser made it. */
public class HttpResponse {

    private final Object body;

    public HttpResponse(Object body) {
        this.body = body;
    }

    public Object getBody() {
        return body;
    }
}
