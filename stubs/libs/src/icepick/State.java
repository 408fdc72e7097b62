/*
 * Stands in for icepick 3's icepick.State (not served by any registry): marks a field whose
 * value is saved with the instance state; the $$Icepick classes do the saving.
 */
package icepick;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.CLASS)
@Target(ElementType.FIELD)
public @interface State {
}
