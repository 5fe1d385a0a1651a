package jfd;

import java.io.File;

/**
 * Operations a plugin host provides: opening a file in an editor, and logging.
 */
public interface IPluginService {
	public void openEditor(File f);
	public void log(String s);
	public void log(String s, Object... args);
	public void log(Throwable e);
}
