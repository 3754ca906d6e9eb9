/*
 * Filters directory listings so that folders always pass and a file passes when its name ends with
 * any of the stored endings.
 */
package app.ads.core;

import java.io.File;
import java.io.FileFilter;

/**
 * Accepts directories and the files that end with one of the given endings.
 */
public class ExtensionFileFilter implements FileFilter {
    public String[] extensions;

    public ExtensionFileFilter(String... extensions) {
        this.extensions = extensions;
    }

    @Override
    public boolean accept(File file) {
        if (file.isDirectory()) {
            return true;
        }
        // An empty array of endings lets only directories through. Only the file name is
        // lower-cased, so endings must be given in lower case: ".vcf" matches "A.VCF", but ".VCF"
        // matches nothing.
        for (String extension : extensions) {
            if (file.getName().toLowerCase().endsWith(extension)) {
                return true;
            }
        }
        return false;
    }
}
