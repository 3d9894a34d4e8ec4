/*
 * Declares a default value, plus methods that read a value in and write one out.
 */
package app.serialization;

import N1.f_2;
import z2.c_2;
import z2.d_2;

public interface Serializer {
    Object getDefaultValue();

    Object readFrom(d_2 inputSource, f_2 continuation);

    Object writeTo(Object obj, c_2 outputTarget, f_2 continuation);
}
