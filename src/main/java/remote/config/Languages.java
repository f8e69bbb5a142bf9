/*
 * Holds one text per language, keyed en, fa, zh_CN, zh_TW, fr and ru in the JSON, and serves as
 * the localized text of AppUpdateSettings and VersionNotSupportedSettings. An entry stays null
 * when its key is absent, and no getter falls back to another language, so callers must choose a
 * language and handle missing text. equals, hashCode and toString walk the fields in declaration
 * order (English, Persian, simplified and traditional Chinese, French, Russian), not in the
 * alphabetical order of the getters.
 */
package remote.config;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public final class Languages {
	/**
	 * Gson matches these keys exactly, so a JSON key such as zh-CN or zh fills none of these
	 * fields.
	 */
	@Expose @SerializedName("en")
	private String english;
	@Expose @SerializedName("fa")
	private String persian;
	@Expose @SerializedName("zh_CN")
	private String simplifiedChinese;
	@Expose @SerializedName("zh_TW")
	private String traditionalChinese;
	@Expose @SerializedName("fr")
	private String french;
	@Expose @SerializedName("ru")
	private String russian;

	public final String getEnglish() {
		return english;
	}

	public final String getFrench() {
		return french;
	}

	public final String getPersian() {
		return persian;
	}

	public final String getRussian() {
		return russian;
	}

	public final String getSimplifiedChinese() {
		return simplifiedChinese;
	}

	public final String getTraditionalChinese() {
		return traditionalChinese;
	}

	public String toString() {
		// Prints every language, with missing ones as null, and appears nested in the update and
		// version settings output.
		return "Languages(english=" + this.getEnglish() + ", persian=" + this.getPersian() + ", simplifiedChinese=" + this.getSimplifiedChinese() + ", traditionalChinese=" + this.getTraditionalChinese() + ", french=" + this.getFrench() + ", russian=" + this.getRussian() + ")";
	}

	public boolean equals(Object o) {
		if (o == this) {
			return true;
		} else if (!(o instanceof Languages)) {
			return false;
		} else {
			Languages other = (Languages)o;
			// All six texts must match, with null equal only to null; the first difference returns
			// false.
			if (!other.canEqual(this)) {
				return false;
			} else {
				Object this$english = this.getEnglish();
				Object other$english = other.getEnglish();
				if (this$english == null) {
					if (other$english != null) {
						return false;
					}
				} else if (!this$english.equals(other$english)) {
					return false;
				}

				Object this$persian = this.getPersian();
				Object other$persian = other.getPersian();
				if (this$persian == null) {
					if (other$persian != null) {
						return false;
					}
				} else if (!this$persian.equals(other$persian)) {
					return false;
				}

				Object this$simplifiedChinese = this.getSimplifiedChinese();
				Object other$simplifiedChinese = other.getSimplifiedChinese();
				if (this$simplifiedChinese == null) {
					if (other$simplifiedChinese != null) {
						return false;
					}
				} else if (!this$simplifiedChinese.equals(other$simplifiedChinese)) {
					return false;
				}

				Object this$traditionalChinese = this.getTraditionalChinese();
				Object other$traditionalChinese = other.getTraditionalChinese();
				if (this$traditionalChinese == null) {
					if (other$traditionalChinese != null) {
						return false;
					}
				} else if (!this$traditionalChinese.equals(other$traditionalChinese)) {
					return false;
				}

				Object this$french = this.getFrench();
				Object other$french = other.getFrench();
				if (this$french == null) {
					if (other$french != null) {
						return false;
					}
				} else if (!this$french.equals(other$french)) {
					return false;
				}

				Object this$russian = this.getRussian();
				Object other$russian = other.getRussian();
				if (this$russian == null) {
					if (other$russian != null) {
						return false;
					}
				} else if (!this$russian.equals(other$russian)) {
					return false;
				}

				return true;
			}
		}
	}

	protected boolean canEqual(Object other) {
		return other instanceof Languages;
	}

	public int hashCode() {
		// With all six texts null the running value goes 102, 6061, 357642, 21100921, 1244954382,
		// and the last step wraps on int overflow to 437864549. A present text adds its String
		// hash instead of 43.
		int result = 1;
		Object $english = this.getEnglish();
		result = result * 59 + ($english == null ? 43 : $english.hashCode());
		Object $persian = this.getPersian();
		result = result * 59 + ($persian == null ? 43 : $persian.hashCode());
		Object $simplifiedChinese = this.getSimplifiedChinese();
		result = result * 59 + ($simplifiedChinese == null ? 43 : $simplifiedChinese.hashCode());
		Object $traditionalChinese = this.getTraditionalChinese();
		result = result * 59 + ($traditionalChinese == null ? 43 : $traditionalChinese.hashCode());
		Object $french = this.getFrench();
		result = result * 59 + ($french == null ? 43 : $french.hashCode());
		Object $russian = this.getRussian();
		result = result * 59 + ($russian == null ? 43 : $russian.hashCode());
		return result;
	}
}
