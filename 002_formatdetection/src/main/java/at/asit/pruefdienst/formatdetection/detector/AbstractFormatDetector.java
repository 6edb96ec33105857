/*
 * Holds the settings that every format detector shares: identifying strings, a list of child
 * detectors, and the injected JConfigMapper and FormatDetectorResultFactory. Subclasses implement
 * accept(Object), and each one shown starts by calling formatDetectorResultFactory.create, so the
 * factory setter must run before any detection or accept throws a NullPointerException. toString
 * walks the child list recursively, so it prints a whole detector tree.
 */
package at.asit.pruefdienst.formatdetection.detector;

import at.asit.pruefdienst.config.JConfigMapper;
import at.asit.pruefdienst.formatdetection.FormatDetector;
import at.asit.pruefdienst.formatdetection.FormatDetectorResultFactory;
import at.iaik.commons.util.MiscUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public abstract class AbstractFormatDetector implements FormatDetector {

    /**
     * The four identifying strings start out empty rather than null, so toString's emptiness
     * checks leave out any that were never set.
     */
    private String fullName = "";
    private String shortName = "";
    /**
     * Child detectors start as an empty list, but setChildren may replace it with any list,
     * including null, which toString tolerates.
     */
    private List<FormatDetector> children = new ArrayList<>();
    private String id = "";
    private String version = "";

    /** The JConfigMapper. */
    protected JConfigMapper jConfigMapper;

    /** The FormatDetectorResultFactory. */
    protected FormatDetectorResultFactory formatDetectorResultFactory;

    public String getVersion() {
        return this.version;
    }

    public void setVersion(String aVersion) {
        this.version = aVersion;
    }

    public String getId() {
        return this.id;
    }

    public void setId(String aId) {
        this.id = aId;
    }

    public String getFullName() {
        return this.fullName;
    }

    public void setFullName(String aFullName) {
        this.fullName = aFullName;
    }

    public String getShortName() {
        return this.shortName;
    }

    public void setShortName(String aShortName) {
        this.shortName = aShortName;
    }

    @Override
    public List<FormatDetector> getChildren() {
        // Returns the stored list itself, so a caller who changes it changes this detector's
        // children.
        return this.children;
    }

    public void setChildren(List<FormatDetector> someChildren) {
        this.children = someChildren;
    }

    @Override
    public String toString() {
        // Appends only non-empty metadata after the class name, then each child through its own
        // toString; for example, id "x" and children A and B give "<class>, id = "x", children =
        // [A; B]", and the bracket part is left out when there are no children.
        StringBuffer buffer = new StringBuffer();
        buffer.append(getClass().getName());

        if (MiscUtil.isNotEmpty(this.id)) {
            buffer.append(", id = \"").append(this.id).append("\"");
        }
        if (MiscUtil.isNotEmpty(this.version)) {
            buffer.append(", version = \"").append(this.version).append("\"");
        }
        if (MiscUtil.isNotEmpty(this.shortName)) {
            buffer.append(", shortName = \"").append(this.shortName).append(
                    "\"");
        }
        if (MiscUtil.isNotEmpty(this.fullName)) {
            buffer.append(", fullName = \"").append(this.fullName).append("\"");
        }
        if (this.children != null) {
            if (!this.children.isEmpty()) {
                buffer.append(", children = [");
            }
            // hasNext is checked after each append, so "; " goes only between children and never
            // after the last one.
            for (Iterator it = this.children.iterator(); it.hasNext();) {
                buffer.append(it.next());
                if (it.hasNext()) {
                    buffer.append("; ");
                }
            }
            if (!this.children.isEmpty()) {
                buffer.append("]");
            }
        }

        return buffer.toString();
    }

    /**
     * @param jConfigMapper the jConfigMapper to set
     */
    public void setJConfigMapper(JConfigMapper jConfigMapper) {
        this.jConfigMapper = jConfigMapper;
    }

    /**
     * @param formatDetectorResultFactory the formatDetectorResultFactory to set
     */
    public void setFormatDetectorResultFactory(
            FormatDetectorResultFactory formatDetectorResultFactory) {
        this.formatDetectorResultFactory = formatDetectorResultFactory;
    }

}
