/*
 * Holds one text result; getData and getBody return the same field.
 */
package net;

/** A request's result as text. */
public class HttpResult {

    private String data;

    public void setData(String data) {
        this.data = data;
    }

    public String getData() {
        return data;
    }

    public String getBody() {
        return data;
    }
}
