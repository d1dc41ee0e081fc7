/*
 * STAND-IN for the Windows shell-link reader the program uses to follow .lnk shortcuts. It hands
 * the file to mslinks, which reads the .lnk format, and gives back the link's target path.
 */
package WindowsShortcuts;

import java.io.File;
import java.io.IOException;

import mslinks.ShellLink;
import mslinks.ShellLinkException;

public class CShellLink {

    private final String target;

    public CShellLink(File link) throws IOException {
        try {
            target = new ShellLink(link).resolveTarget();
        } catch (ShellLinkException ex) {
            throw new IOException("Not a shell link: " + link, ex);
        }
    }

    public String getTarget() {
        return target;
    }
}
