/*
 * Base entry for outbound JSON objects, holding only the optional tag written under "tag";
 * subclasses add their protocol and settings and chain their equality and hashing to this tag
 * logic.
 */
package proxy.outbound;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Outbound {

@Expose
@SerializedName("tag")
private String tag;

/**
 * Subclasses override this so equals checks both directions and stays symmetric.
 */
public boolean canEqual(Object other) {
    return other instanceof Outbound;
}

public final String getTag() {
    return this.tag;
}

public final void setTag(String tag) {
    this.tag = tag;
}

@Override
public boolean equals(Object o) {
    if (o == this) {
        return true;
    }
    if (!(o instanceof Outbound)) {
        return false;
    }
    Outbound other = (Outbound) o;
    if (!other.canEqual(this))
        return false;
    String this$tag = getTag(), other$tag = other.getTag();
    if ((this$tag == null) ? (other$tag != null) : !this$tag.equals(other$tag))
        return false;
    return true;
}

@Override
public int hashCode() {
    int result = 1;
    String $tag = getTag();
    // A null tag hashes as 43, giving 1 * 59 + 43 = 102.
    result = result * 59 + (($tag == null) ? 43 : $tag.hashCode());
    return result;
}

@Override
public String toString() {
    return "Outbound(tag=" + getTag() + ")";
}

public Outbound() {}

}
