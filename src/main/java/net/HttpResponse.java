package net;

/** A 2xx answer: its status code and its body as the request's parser made it. */
public class HttpResponse {

    private final int code;
    private final Object body;

    public HttpResponse(int code, Object body) {
        this.code = code;
        this.body = body;
    }

    public Object getBody() {
        return body;
    }

    public int getCode() {
        return code;
    }
}
