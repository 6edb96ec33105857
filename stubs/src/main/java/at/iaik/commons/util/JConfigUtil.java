// Stand-in for IAIK commons' JConfigUtil.
package at.iaik.commons.util;

import org.jconfig.Category;
import org.jconfig.NestedCategory;

public class JConfigUtil {
    /** The child categories; none for a missing or flat category. */
    public static Category[] getNestedCategories(Category category) {
        if (!(category instanceof NestedCategory)) {
            return new Category[0];
        }
        return (Category[]) ((NestedCategory) category).getChildCategories().toArray(new Category[0]);
    }
}
