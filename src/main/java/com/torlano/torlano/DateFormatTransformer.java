/*
 * Converts Date values to and from text for the Simple XML framework, reading three layouts chosen
 * by string length but always writing the full date-time layout.
 */
package com.torlano.torlano;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.simpleframework.xml.transform.Transform;

/**
 * Date Serialisation
 */
public class DateFormatTransformer implements Transform<Date> {

    private DateFormat dateFormat1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.FRENCH);
    private DateFormat dateFormat2 = new SimpleDateFormat("yyyy-MM-dd", Locale.FRENCH);
    private DateFormat dateFormat3 = new SimpleDateFormat("HH:mm:ss", Locale.FRENCH);

    @Override
    public Date read(String value) throws Exception {
        // A value of up to 8 characters is parsed as time only, 9 to 10 characters as date only,
        // and anything longer as date and time. A time-only value gets SimpleDateFormat's default
        // date fields.
        if( value.length() <= 8 )
            return dateFormat3.parse(value);
        else if( value.length() <= 10 )
            return dateFormat2.parse(value);
        else
            return dateFormat1.parse(value);
    }

    @Override
    public String write(Date value) throws Exception {
        return dateFormat1.format(value);
    }
}
