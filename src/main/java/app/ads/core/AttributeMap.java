/*
 * Holds attributes in a LinkedHashMap, so iteration follows insertion order; the getter hands back
 * that same live map.
 */
package app.ads.core;

import java.util.LinkedHashMap;
import java.util.Map;

public final class AttributeMap extends BaseNode {
    public final Map _attributes = new LinkedHashMap();

    public final Map getAttributes() {
        return _attributes;
    }
}
