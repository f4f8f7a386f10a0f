// Stand-in for the platform's Java API (not the platform's code): the settings of a clone.
package matrix.db;

/** What the setters are given; the clone reads the new name and whether to keep the logical id. */
public class CloneParameters {
	String newName;
	boolean keepLogicalId, keepOrganization, keepProject, keepCEStamp, keepReserved, keepUpdatestamp, copyFiles, copyHistory, copyPaths;

	public void setNewName(String name) { newName = name; }

	public void setKeepLogicalId(boolean keep) { keepLogicalId = keep; }

	public void setKeepOrganization(boolean keep) { keepOrganization = keep; }

	public void setKeepProject(boolean keep) { keepProject = keep; }

	public void setKeepCEStamp(boolean keep) { keepCEStamp = keep; }

	public void setKeepReserved(boolean keep) { keepReserved = keep; }

	public void setKeepUpdatestamp(boolean keep) { keepUpdatestamp = keep; }

	public void setCopyFiles(boolean copy) { copyFiles = copy; }

	public void setCopyHistory(boolean copy) { copyHistory = copy; }

	public void setCopyPaths(boolean copy) { copyPaths = copy; }
}
