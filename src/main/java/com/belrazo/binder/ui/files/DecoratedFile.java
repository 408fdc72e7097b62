/*
 * Wraps one list row for a files view. A row is either a model entity (folder, file or page) or a
 * synthetic row such as a folder header, file header, placeholder, file section or signature
 * folder. Static factories set the row kind and the folder flag, and the constructors are private.
 * Getters derive the row's name, times, thumbnail, author, deletion, conversion progress and
 * upload state by testing the runtime type of the wrapped source. A file-section row keeps a map
 * of its member file rows keyed by entity id, and a member row can point back to its section
 * through fileSection.
 */
package com.belrazo.binder.ui.files;

import android.text.TextUtils;

import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderFolder;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.BinderResource;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.SignatureFile;
import com.belrazo.binder.model.entity.UserObject;
import com.belrazo.binder.ui.util.BinderFileUtil;
import com.belrazo.binder.ui.util.BinderPageUtil;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

public class DecoratedFile<T extends EntityBase> {

    /**
     * Null for header, placeholder and section rows, which then depend on name. For these rows
     * every type-based getter falls through to its default value.
     */
    private T source;

    /**
     * Set only by the named factories or by setName. When it is empty, getName falls back to a
     * name derived from the source.
     */
    private String name;

    private boolean folder;

    private boolean folderHeader;
    private boolean fileHeader;
    private boolean placeholder;
    private boolean showSignIndicator;
    private boolean fileSectionHeader;
    /**
     * Section row this row belongs to. It is only stored and returned here, never set by this
     * class itself.
     */
    private DecoratedFile fileSection;
    /**
     * Member file rows of a section, keyed by entity id. Adding a second row with the same id
     * replaces the first.
     */
    private Map<String, DecoratedFile> sectionFiles = new HashMap<>();

    /**
     * A value of -1 means "not set". Any other value takes priority over the source's own updated
     * time in getUpdatedTime.
     */
    private long localModifiedDate = -1;
    private long lastSignModifiedTime;
    private boolean viewModeIconVisible;
    private int flagColor;
    /**
     * Gates isFileUploading: when false, the row never reports as uploading. Only the file and
     * page wrap methods can set it.
     */
    private boolean uploadable;

    private DecoratedFile(String type) {
        this.name = type;
    }

    private DecoratedFile() {
    }

    public static DecoratedFile newFolderHeader(String name) {
        DecoratedFile file = new DecoratedFile(name);
        file.folderHeader = true;
        file.setFolder(true);
        return file;
    }

    public static DecoratedFile newFileHeader(String name) {
        DecoratedFile file = new DecoratedFile(name);
        file.fileHeader = true;
        file.setFolder(false);
        return file;
    }

    public static DecoratedFile newFolderHolder(String name) {
        DecoratedFile file = new DecoratedFile(name);
        file.setFolder(true);
        file.placeholder = true;
        return file;
    }

    public static DecoratedFile newFileSection(String name) {
        DecoratedFile file = new DecoratedFile(name);
        file.setFolder(false);
        file.fileSectionHeader = true;
        return file;
    }

    /**
     * Builds an empty BinderFolder whose only content is the id "sign_folder". isSignFolder
     * matches on that id, and getUpdatedTime then returns lastSignModifiedTime.
     */
    public static DecoratedFile newSignFolder(String name) {
        DecoratedFile file = new DecoratedFile(name);
        file.setFolder(true);
        BinderFolder folder = new BinderFolder();
        folder.setId("sign_folder");
        file.source = folder;
        return file;
    }

    public DecoratedFile getFileSection() {
        return fileSection;
    }

    public void setFileSection(DecoratedFile fileSection) {
        this.fileSection = fileSection;
    }

    /**
     * Ignores null rows and rows whose source is not a BinderFile, so page, folder and header rows
     * never affect hasFilesInSection.
     */
    public void addFileToSection(DecoratedFile file) {
        if (file != null) {
            EntityBase base = file.getSource();
            if (base instanceof BinderFile) {
                sectionFiles.put(base.getId(), file);
            }
        }
    }

    /**
     * Removes by the entity id of a BinderFile source; null rows and other source types leave the
     * map unchanged.
     */
    public void removeFileFromSection(DecoratedFile file) {
        if (file != null) {
            EntityBase base = file.getSource();
            if (base instanceof BinderFile) {
                sectionFiles.remove(base.getId());
            }
        }
    }

    public boolean hasFilesInSection() {
        return !sectionFiles.isEmpty();
    }


    public void setLocalModifiedDate(long localModifiedDate) {
        this.localModifiedDate = localModifiedDate;
    }

    public boolean isFolderHeader() {
        return folderHeader;
    }

    public boolean isFileHeader() {
        return fileHeader;
    }

    public boolean isPlaceholder() {
        return placeholder;
    }

    public boolean isFileSection() {
        return fileSectionHeader;
    }

    public boolean isSignFolder() {
        // Matches any source whose id is "sign_folder", not only rows built by newSignFolder.
        return source != null && source.getId() != null
                && source.getId().equals("sign_folder");
    }

    public boolean isEmailFolder() {
        // Compares against folder type 10. Non-folder rows get 0 from getFolderType, so they
        // always return false here.
        return this.getFolderType() == 10;
    }

    public boolean isSignFile() {
        return source != null && source instanceof SignatureFile;
    }

    public boolean isSignedFile() {
        // Only SignatureFile sources can count as signed, and only when their sign status is 30;
        // every other case returns false.
        if (isSignFile()) {
            SignatureFile sourceFile = (SignatureFile) source;
            return sourceFile.getSignStatus() == 30;
        }
        return false;
    }

    public boolean isShowSignIndicator() {
        return showSignIndicator;
    }

    public void setShowSignIndicator(boolean showSignIndicator) {
        this.showSignIndicator = showSignIndicator;
    }

    public long getLastSignModifiedTime() {
        return lastSignModifiedTime;
    }

    public void setLastSignModifiedTime(long lastSignModifiedTime) {
        this.lastSignModifiedTime = lastSignModifiedTime;
    }

    public void setViewModeIconVisible(boolean visible) {
        this.viewModeIconVisible = visible;
    }

    public boolean isViewModeIconVisible() {
        return viewModeIconVisible;
    }

    public int getFlagColor() {
        return flagColor;
    }

    public void setFlagColor(int flagColor) {
        this.flagColor = flagColor;
    }

    public static DecoratedFile wrap(BinderFolder folder) {
        // Returns null for null input. Folder rows keep uploadable false, so they never report
        // uploading.
        if (folder == null) {
            return null;
        }
        DecoratedFile wrapper = new DecoratedFile();
        wrapper.setFolder(true);
        wrapper.source = folder;
        return wrapper;
    }

    /**
     * Every file row is marked uploadable, so its upload state then depends only on whether the
     * file is a server file.
     */
    public static DecoratedFile wrap(BinderFile binderFile) {
        if (binderFile == null) return null;
        DecoratedFile wrapper = new DecoratedFile();
        wrapper.source = binderFile;
        wrapper.uploadable = true;
        return wrapper;
    }

    public static DecoratedFile wrap(BinderPage page) {
        if (page == null) return null;
        DecoratedFile wrapper = new DecoratedFile();
        wrapper.source = page;
        // Only page types 10, 30, 40, 50 and 70 mark the row uploadable. A page of any other type,
        // such as 20, never reports uploading, even when it is not a server page.
        int type = 1;
        if (wrapper.source instanceof BinderPage) {
            type = ((BinderPage) wrapper.source).getType();
        }
        // only pages of these types can be in an uploading state
        if (type == 10 || type == 40 || type == 50
                || type == 30 || type == 70) {
            wrapper.uploadable = true;
        }
        return wrapper;
    }

    /**
     * Checked in priority order. A signature folder returns lastSignModifiedTime; otherwise a
     * local date other than -1 wins; otherwise the folder's or file's own time is used. For
     * example, a file row with localModifiedDate 5000 returns 5000 whatever the server time. Page
     * and header rows end at 0.
     */
    public long getUpdatedTime() {
        if (isSignFolder()) {
            return lastSignModifiedTime;
        }

        if (localModifiedDate != -1) {
            return localModifiedDate;
        }
        long time = 0;
        if (source instanceof BinderFolder) {
            time = ((BinderFolder) source).getUpdatedTime();
        } else if (source instanceof BinderFile) {
            time = ((BinderFile) source).getUpdatedTime();
        }
        return time;
    }

    public String getThumbnailPath() {
        // A file's thumbnail comes from its first page; a file with no first page, and any folder
        // or header row, gives null.
        if (source instanceof BinderFile) {
            BinderPage page = ((BinderFile) source).getFirstPage();
            if (page != null) {
                return page.getThumbnailPath();
            }
        } else if (source instanceof BinderPage) {
            return ((BinderPage) source).getThumbnailPath();
        }
        return null;
    }

    public BinderResource getOriginalResource() {
        if (source instanceof BinderFile) {
            return ((BinderFile) source).getOriginalResource();
        }

        return null;
    }

    public T getSource() {
        return source;
    }

    public boolean isFolder() {
        return folder;
    }

    public void setFolder(boolean folder) {
        this.folder = folder;
    }

    /**
     * For example, newFolderHeader("Folders") returns "Folders", while wrap(file) leaves name null
     * and so falls back to BinderFileUtil.getFileName(source).
     */
    public String getName() {
        if (!TextUtils.isEmpty(name)) {
            return name;
        }
        return BinderFileUtil.getFileName(source);
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSortFileType() {
        if (source instanceof BinderPage) {
            return BinderPageUtil.getSortFileType((BinderPage) source);
        } else if (source instanceof BinderFile) {
            return BinderFileUtil.getSortFileType((BinderFile) source);
        } else {
            // Folders and synthetic rows all share this value, so they sort together by file type.
            return "UNKNOWN";
        }
    }

    /**
     * Returns false unless uploadable is set. For pages and files it is true while the entity is
     * not yet a server page or server file.
     */
    public boolean isFileUploading() {
        boolean uploading = false;
        if (uploadable) {
            if (source instanceof BinderPage) {
                uploading = !((BinderPage) source).isServerPage();
            } else if (source instanceof BinderFile) {
                uploading = !((BinderFile) source).isServerFile();
            } else {
                uploading = true;
            }
        }
        return uploading;
    }

    /**
     * Compares by the source's equals; false whenever this row has no source.
     */
    public boolean isSame(T base) {
        return null != source && source.equals(base);
    }

    /**
     * Rows other than files always count as done. A server file is done unless its server convert
     * status is 10 or 20. A local file is done only at convert status 30. For example, a local
     * file at 20 is not done, and a server file at 30 is done.
     */
    public boolean isProgressDone() {
        boolean progressDone = true;
        if (source instanceof BinderFile) {
            BinderFile file = (BinderFile) source;
            if (file.isServerFile()) {
                int status = file.getServerConvertStatus();
                progressDone = (status != 10 && status != 20);
            } else {
                int status = file.getConvertStatus();
                progressDone = status == 30;
            }
        }
        return progressDone;
    }

    /**
     * Non-file rows report 100 so that progress displays read as complete for them.
     */
    public float getTotalProgress() {
        float progress = 100;
        if (source instanceof BinderFile) {
            progress = ((BinderFile) source).getTotalProgress();
        }
        return progress;
    }

    /**
     * Gives a file's first page, a page row's own page, or null for folders and synthetic rows.
     */
    public BinderPage getPage() {
        return (source instanceof BinderFile) ? ((BinderFile) source).getFirstPage() :
                (source instanceof BinderPage) ? (BinderPage) source : null;
    }

    /**
     * Synthetic rows without a source always report false.
     */
    public boolean isDeleted() {
        return (source instanceof BinderFile) ? ((BinderFile) source).isDeleted() :
                (source instanceof BinderPage) ? ((BinderPage) source).isDeleted() :
                        (source instanceof BinderFolder) ? ((BinderFolder) source).isDeleted() : false;
    }

    /**
     * Returns an empty string rather than null when there is no creator or the row is neither a
     * file nor a page.
     */
    public String getAuthor() {
        if (source instanceof BinderFile) {
            UserObject creator = ((BinderFile) source).getCreator();
            if (creator != null) {
                return creator.getName();
            }
        } else if (source instanceof BinderPage) {
            UserObject creator = ((BinderPage) source).getCreator();
            if (creator != null) {
                return creator.getName();
            }
        }
        return "";
    }

    public int getFolderType() {
        if (source instanceof BinderFolder) {
            BinderFolder folder = (BinderFolder) source;
            return folder.getType();
        }
        return 0;
    }

    /**
     * Moves the time to the first day of the same month at 00:00:00.000 in the default time zone.
     * For example, the 15th at 14:30 becomes the 1st at midnight, and the caller gets that instant
     * in milliseconds.
     */
    public static long toMinMonthDate(long ms) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(ms);
        c.set(Calendar.DATE, c.getActualMinimum(Calendar.DAY_OF_MONTH));
        c.set(Calendar.HOUR_OF_DAY, c.getActualMinimum(Calendar.HOUR_OF_DAY));
        c.set(Calendar.MINUTE, c.getActualMinimum(Calendar.MINUTE));
        c.set(Calendar.SECOND, c.getActualMinimum(Calendar.SECOND));
        c.set(Calendar.MILLISECOND, c.getActualMinimum(Calendar.MILLISECOND));
        return c.getTimeInMillis();
    }

    /**
     * Returns 0 for header, placeholder and section rows, which have no source.
     */
    public long getCreatedTime() {
        long time = 0;
        if (source instanceof BinderFile) {
            time = ((BinderFile) source).getCreatedTime();
        } else if (source instanceof BinderPage) {
            time = ((BinderPage) source).getCreatedTime();
        } else if (source instanceof BinderFolder) {
            time = ((BinderFolder) source).getCreatedTime();
        }
        return time;
    }
}
