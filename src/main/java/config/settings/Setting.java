/*
 * Base of the settings types; @Data supplies the equals and hashCode that subclasses chain into.
 */
package config.settings;

import lombok.Data;

@Data
public class Setting {
}
