/*
 * Lists the pictures and readable subfolders of a directory into two shared lists, pics and fils,
 * as FileInf entries, and tracks the current directory in curParent. Callers can step into a
 * folder, back up toward root, sort both lists and delete files. The no-argument constructor
 * selects explore mode, where folder entries count subfolders. The path constructor selects
 * picture mode, where folder entries record the largest picture size and subfolders are scanned on
 * background threads that append to fils. A file counts as a picture by its extension and by being
 * larger than the Seter size threshold.
 */
package net.telvonix.mobile.photo.operator;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.telvonix.mobile.photo.app.Seter;
import net.telvonix.mobile.photo.entity.FileInf;

/**
 * 获取图片路径来源 模式： 1.文件管理器 2.图片浏览器
 */
@SuppressWarnings("ALL")
public class FileOperator {

    /**
     * One direction flag per sort key, indexed by sorttype: true gives ascending order and false
     * descending, as traced in compType.
     */
    private boolean[] sort_type = {false, true, true};// 0名字，1大小，2日期
    /**
     * Stays -1 until the first sortFilter call, and backFiles re-sorts only after that.
     */
    public int sorttype = -1;

    public boolean isExplore = false;// true文件的浏览
    // false图片的浏览
    private String root = "/mnt/sdcard";

    public void setCurParent(File curParent) {
        this.curParent = curParent;
    }

    private File curParent = null;// 当前目录
    private List<FileInf> pics = new ArrayList<FileInf>();//pictures
    /**
     * Synchronized because filterPics threads append to it while other calls read or clear it.
     */
    private List<FileInf> fils = Collections.synchronizedList(new ArrayList<FileInf>());//folders

    public FileOperator() {
        isExplore = true;
    }

    public FileOperator(String startPath) {
        this.root = startPath;
        isExplore = false;
    }

    public void setRoot(String root) {
        this.root = root;
    }

    public List<FileInf> getPics() {
        return pics;
    }

    public List<FileInf> getFils() {
        return fils;
    }

    public boolean delFile(String path) {
        File f = new File(path);
        return f.delete();
    }

    /**
     * Deletes only pictures, or everything recursively, then tries to delete path itself, which
     * File.delete does only for an empty directory; the result is true whatever the deletions
     * return.
     */
    public boolean delFiles(String path, boolean onlyPic) {
        File pf = new File(path);
        File[] fs = pf.listFiles();
        int i;
        for (i = 0; i < fs.length; i++) {
            if (onlyPic) {
                if (isPicture(fs[i]))
                    fs[i].delete();
            } else {
                if (fs[i].isFile()) {
                    fs[i].delete();
                } else {
                    delDir(fs[i]);
                }
            }
        }
        if (i == fs.length) {
            pf.delete();
        }
        return true;
    }

    /**
     * Depth-first: deletes files, recurses into subdirectories, then tries to delete f itself.
     */
    public boolean delDir(File f) {
        File[] fs = f.listFiles();
        int i;
        for (i = 0; i < fs.length; i++) {
            if (fs[i].isFile()) {
                fs[i].delete();
            } else {
                delDir(fs[i]);
            }
        }
        if (i == fs.length) {
            f.delete();
        }
        return true;
    }

    /**
     * 加载图片
     */
    public void prePics() {
        // Lists one level without counting: directories go to fils and pictures to pics.
        fils.clear();
        pics.clear();
        File rt = new File(root);
        if (rt.exists()) {
            curParent = rt;
            File[] f = rt.listFiles();
            for (int i = 0; i < f.length; i++) {
                if (f[i].isDirectory())
                    fils.add(new FileInf(f[i]));
                if (this.isPicture(f[i]))
                    pics.add(new FileInf(f[i]));
            }
        }

    }

    /**
     * 加载图片
     */
    public void prePics(String path) {
        // Fills only pics; fils stays empty.
        fils.clear();
        pics.clear();
        File rt = new File(path);
        if (rt.exists()) {
            curParent = rt;
            File[] f = rt.listFiles();
            for (int i = 0; i < f.length; i++) {
                if (this.isPicture(f[i]))
                    pics.add(new FileInf(f[i]));
            }
        }

    }

    public void initFiles() {

        File rt = new File(root);
        if (rt.exists()) {
            curParent = rt;
            filterFiles(rt.listFiles());
        }
    }

    public void initPics() {

        fils.clear();
        pics.clear();
        File rt = new File(root);
        if (rt.exists()) {
            // Root itself becomes the first folder entry; if root cannot be listed, both lists
            // stay empty.
            FileInf fInf = initFileInf(rt);
            if (fInf != null) {
                fils.add(fInf);
            } else
                return;

            File[] files = rt.listFiles();
            for (int i = 0; i < files.length; i++) {
                if (files[i].isDirectory()) {
                    FileInf fileInfo = initFileInf(files[i]);
                    if (fileInfo != null) {
                        fils.add(fileInfo);
                    }
                }
            }
        }
    }

    /**
     * Returns at once; matching folders (readable, no dot in the name, at least one picture) are
     * appended to fils from the new thread, so fils keeps growing after the call.
     */
    public void filterPics(final File[] f) {

        new Thread() {

            @Override
            public void run() {
                for (int i = 0; f != null && i < f.length; i++) {
                    if (f[i].isDirectory() && f[i].getName().indexOf(".") == -1 && f[i].canRead()) {
                        FileInf fInf = initFileInf(f[i]);
                        if (fInf != null && fInf.getF_hasPicCount() > 0)
                            fils.add(fInf);
                    }
                }
            }

        }.start();
    }

    /**
     * Both paths are compared in canonical form, so a root given through a symlink still matches.
     * An IOException counts as not at root.
     */
    private boolean isCurRoot() {
        boolean res = false;
        try {
            res = curParent.getCanonicalPath().equals(
                    new File(root).getCanonicalPath());
        } catch (IOException e) {
            e.printStackTrace();
        }
        return res;
    }

    /**
     * 返回上一级目录
     *
     * @return 已在根目录时返回false
     */
    public boolean backFiles() {

        boolean res = true;
        // At root nothing changes and false is returned.
        if (!isCurRoot()) {
            curParent = curParent.getParentFile();
            filterFiles(curParent.listFiles());

            if (sorttype >= 0) {
                // sortFilter flips this flag back, so the new directory is sorted in the direction
                // last chosen.
                sort_type[sorttype] = !sort_type[sorttype] ? true : false;
                sortFilter(sorttype);
            }
        } else {
            res = false;
        }
        return res;
    }

    private boolean isPicture(File file) {
        String fileName = file.getName();
        // The extension is the lowercased text after the last dot, e.g. "IMG.JPG" gives "jpg"; a
        // name with no dot yields the whole name.
        String end = fileName.substring(fileName.lastIndexOf(".") + 1,
                fileName.length()).toLowerCase();
        boolean res = end.equals("jpg") || end.equals("gif")
                || end.equals("png") || end.equals("bmp") || end.equals("jpeg");

        // Files whose length is at or below the Seter size are not pictures.
        return res && file.length() > Seter.getSeter().size;
    }

    private FileInf initFileInf(File f) {

        FileInf inf = null;
        int pic = 0;
        int fol = 0;
        int max = 0;
        String btPath = null;

        // listFiles gives null when f cannot be listed, and then no entry is made.
        File[] fs = f.listFiles();
        if (null == fs)
            return null;
        for (int i = 0; i < fs.length; i++) {
            if (fs[i].isDirectory() && fs[i].getName().indexOf(".") == -1) {//跳过名字含.的目录
                if (fs[i].canRead()) {
                    // In picture mode, each readable subfolder starts a filterPics thread instead
                    // of being counted, so nested picture folders join fils later.
                    if (isExplore)
                        fol++;
                    else
                        filterPics(fs[i].listFiles());
                }
            } else {
                if (isPicture(fs[i])) {
                    pic++;

                    try {
                        String path = fs[i].getCanonicalPath();
                        // Tracks the largest picture: sizes 10, 30, 20 leave max at 30 and btPath
                        // at the second file.
                        int len = (int) fs[i].length();
                        if (max < len) {
                            max = len;
                            btPath = path;
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        // The same constructor slot receives the folder count in explore mode and the largest
        // picture size in picture mode.
        if (isExplore)
            inf = new FileInf(f, pic, fol, btPath);
        else
            inf = new FileInf(f, pic, max, btPath);
        return inf;
    }

    public void filterFiles(File[] f) {
        fils.clear();
        pics.clear();
        for (int i = 0; i < f.length; i++) {
            if (f[i].isDirectory() && f[i].getName().indexOf(".") == -1) {
                if (f[i].canRead()) {
                    FileInf fInf = initFileInf(f[i]);
                    if (fInf != null)
                        fils.add(fInf);
                }
            } else {
                if (this.isPicture(f[i])) {
                    pics.add(new FileInf(f[i]));
                }
            }
        }

    }

    /**
     * In explore mode, positions cover folders first, then pictures: with 3 folders, pos 4 returns
     * pics.get(1). Picking a folder also moves into it and refills both lists. In picture mode,
     * pos indexes pics, or fils when pics is empty.
     */
    public FileInf getFileInf(int pos) {

        FileInf fi = null;

        if (!this.isExplore) {
            if (pics.size() == 0) {
                fi = fils.get(pos);
            } else {
                fi = pics.get(pos);
            }
        } else {
            if (pos < fils.size()) {
                fi = fils.get(pos);
                File tmpF = new File(fi.getF_path());
                if (tmpF.exists()) {
                    curParent = tmpF;
                    filterFiles(tmpF.listFiles());
                }
            } else {
                fi = pics.get(pos - fils.size());
            }
        }
        return fi;
    }

    public String getParPath() {
        String par;
        try {
            par = curParent.getCanonicalPath();
        } catch (IOException e) {
            par = "出现目录读取错误！";
            e.printStackTrace();
        }
        return par;
    }

    /**
     * Accepts only keys 0 to 2; this flip and the one in sortFilter cancel, so the direction stays
     * as it was.
     */
    public void frushLists(int which) {
        if (which >= 0 && which <= 2) {
            sort_type[which] = !sort_type[which];
            sortFilter(which);
        }
    }

    public void sortFilter(int which) {
        // Each call reverses the direction for key which, e.g. the first sortFilter(0) turns false
        // into true, giving ascending names.
        sort_type[which] = !sort_type[which];
        sorttype = which;
        sortList(fils);
        sortList(pics);
    }

    /**
     * Selection sort: each pass finds the element compType ranks first among the rest and swaps it
     * into position i.
     */
    private void sortList(List<FileInf> fs) {
        int k;
        int fn = fs.size();
        for (int i = 0; i < fn; i++) {
            k = i;
            for (int j = i + 1; j < fn; j++) {
                if (compType(fs.get(k), fs.get(j)))
                    k = j;
            }
            if (k != i) {
                FileInf f = fs.get(i);
                fs.set(i, fs.get(k));
                fs.set(k, f);
            }
        }
    }

    /**
     * Compares a and b by the sign of a difference: case 1 orders pictures by size, and folders by
     * picture count plus the folder-count difference when a has fewer than 1500 folders.
     */
    private boolean compType(FileInf a, FileInf b) {

        long res = 0l;

        switch (sorttype) {
            case 0:
                res = a.getF_name().compareToIgnoreCase(b.getF_name());
                break;
            case 1:
                if (a.isF_isPic())
                    res = a.getF_size() - b.getF_size();
                else {
                    res = a.getF_hasPicCount() - b.getF_hasPicCount();
                    if (a.getF_hasFolCount() < 1500)
                        res += a.getF_hasFolCount() - b.getF_hasFolCount();
                }
                break;
            case 2:
                res = a.getF_dateMills() - b.getF_dateMills();
                break;
        }

        // With the flag true, it returns true when a > b, so sortList moves toward the smaller
        // element and the result is ascending; with false, it is descending.
        if (sort_type[sorttype]) {
            return res > 0 ? true : false;
        }
        return res < 0 ? true : false;
    }
}
