/*
 * Single callback that handles one file under an int process code, possibly throwing IOException.
 */
package melrarix.util;

import java.io.File;
import java.io.IOException;

public interface IProcessFile {
    public void processFile(File file,int process) throws IOException ;
}
