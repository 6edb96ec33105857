// Stand-in for IAIK-CMS's SigningTime attribute value.
package iaik.cms.attributes;

import java.util.Date;

public class SigningTime {
    private final Date date;

    public SigningTime(Date date) {
        this.date = date;
    }

    public Date getDate() {
        return date;
    }
}
