/*
 * Static helpers used across the app, holding no state apart from constants. Several of them read
 * the document store directly: LoadFolders parses each "_dataobject" JSON file in a directory into
 * Folder objects, checkNameDoc and shecklimited build on it, and CountDocs walks nested folders
 * recursively. Export runs from startActionExportDialog through getPages to either WritePdf, with
 * ReadJpeg for each page, or the raw page files, and ends in SendFiles, which hands the file URIs
 * to a share chooser.
 */
package com.dradevan.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import com.dradevan.MainActivity;
import com.dradevan.R;
import com.dradevan.models.Folder;
import com.google.gson.Gson;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Helpers shared by the screens: pro product, background check, names and dates of documents,
 * the free-tier limit and the export of documents as PDF or JPG.
 */
public class Utils {
    // the in-app product that unlocks the pro version
    public static final String proversion = "com.dradevan.pro";
    // the billing key of the store listing; none is made here
    public static final String base64EncodedPublicKey = "";
    // documents a free user may keep
    public static final int FREE_LIMIT = 5;

    /**
     * True unless a process of this package runs at foreground importance.
     */
    public static boolean isAppIsInBackground(Context context) {
        // Starts true and is cleared by any foreground process that is this package or lists it in
        // pkgList; when there is no process list, the app counts as in the background.
        boolean isInBackground = true;
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> runningProcesses = am.getRunningAppProcesses();
        if (runningProcesses != null) {
            for (ActivityManager.RunningAppProcessInfo processInfo : runningProcesses) {
                if (processInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                    // Matches the main process, whose name equals the package name.
                    if (context.getPackageName().equals(processInfo.processName)) {
                        isInBackground = false;
                    }
                    // pkgList also covers processes that run this package under another process
                    // name.
                    if (processInfo.pkgList != null) {
                        for (String activeProcess : processInfo.pkgList) {
                            if (activeProcess.equals(context.getPackageName())) {
                                isInBackground = false;
                            }
                        }
                    }
                }
            }
        }
        return isInBackground;
    }

    /**
     * Converts dp to pixels using the display density and truncates; for example, 10 dp at density
     * 2.625 gives 26.25, returned as 26.
     */
    public static int dp2px(Context context, int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics());
    }

    /**
     * Default name of a new document, from now, e.g. "2024-01-05 14.30.12".
     */
    public static String getFormattedDocDate() {
        // Locale.US keeps Western digits whatever the device locale is.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH.mm.ss", Locale.US);
        return format.format(new Date());
    }

    /**
     * "" when no entry under STORAGE_PATH is named name, else a suffix " (n)" that makes it unique.
     */
    public static String checkNameDoc(String name) {
        // Only the top-level entries of STORAGE_PATH are compared, not names inside subfolders.
        ArrayList<String> names = new ArrayList<String>();
        for (Folder folder : LoadFolders(new File(MainActivity.STORAGE_PATH))) {
            names.add(folder.getName());
        }
        // For example, with "Scan" and "Scan (1)" present, "Scan" gives " (2)"; with only "Scan
        // (1)" present, "Scan" is free and gives "".
        if (!names.contains(name)) {
            return "";
        }
        int i = 1;
        while (names.contains(name + " (" + i + ")")) {
            i++;
        }
        return " (" + i + ")";
    }

    /**
     * Creation date of a folder or document; sorts as a string in time order.
     */
    public static String dateOfToday() {
        // Zero-padded fields from year down to second make string order match time order within
        // one time zone.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        return format.format(new Date());
    }

    /**
     * Whole hours from from to to (both in milliseconds).
     */
    public static long diffrenceHours(long from, long to) {
        // Integer division truncates toward zero; for example, 119 minutes gives 1 and -90 minutes
        // gives -1.
        return (to - from) / (60L * 60L * 1000L);
    }

    /**
     * Free tier: true when the user has not upgraded and the stored documents reach FREE_LIMIT.
     */
    public static boolean shecklimited(Context context) {
        SessionManager session = new SessionManager(context);
        // Any saved upgrade value other than 0 lifts the limit.
        if (session.getUpgrade() != 0) {
            return false;
        }
        // Counts documents at every depth on each call by reading every data file; with FREE_LIMIT
        // 5, the fifth stored document already makes this true.
        return CountDocs(new File(MainActivity.STORAGE_PATH)) >= FREE_LIMIT;
    }

    // documents described in dir, and in the folders it describes
    private static int CountDocs(File dir) {
        int count = 0;
        for (Folder folder : LoadFolders(dir)) {
            if (folder.getIsDoc()) {
                count++;
            } else {
                // A folder's documents are counted by recursing into the directory named by its
                // path, relative to dir.
                count += CountDocs(new File(dir, folder.getPath()));
            }
        }
        return count;
    }

    // the Folder objects of every "_dataobject" file in dir
    private static ArrayList<Folder> LoadFolders(File dir) {
        ArrayList<Folder> list = new ArrayList<Folder>();
        // list() returns null when dir is missing or is not a directory, which yields an empty
        // list.
        String[] fileNames = dir.list();
        if (fileNames == null) {
            return list;
        }
        Gson gson = new Gson();
        for (String fileName : fileNames) {
            // Any name that contains the marker counts, not only names that end with it.
            if (fileName.contains("_dataobject")) {
                StringBuilder text = new StringBuilder();
                try {
                    BufferedReader br = new BufferedReader(new FileReader(new File(dir, fileName)));
                    String line;
                    while ((line = br.readLine()) != null) {
                        text.append(line);
                        // readLine strips line breaks, so they are put back to keep the JSON text
                        // as it was read.
                        text.append('\n');
                    }
                    br.close();
                    // Gson returns null for empty input, and such files are skipped.
                    Folder item = gson.fromJson(text.toString(), Folder.class);
                    if (item != null) {
                        list.add(item);
                    }
                } catch (Exception e) {
                    // A file that cannot be read or parsed is logged and left out of the list; the
                    // other files are still loaded.
                    e.printStackTrace();
                }
            }
        }
        return list;
    }

    /**
     * Bottom dialog to send the documents listDocs (each under mainPath) as PDF or as JPG.
     */
    public static void startActionExportDialog(final Activity activity, final ArrayList<Folder> listDocs, final String mainPath) {
        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_export_actions);
        dialog.setCancelable(true);
        Window window = dialog.getWindow();
        // The background is made transparent and FLAG_DIM_BEHIND is cleared, so the screen behind
        // the bottom sheet is not darkened.
        window.setBackgroundDrawableResource(android.R.color.transparent);
        WindowManager.LayoutParams windowParams = window.getAttributes();
        windowParams.gravity = Gravity.BOTTOM;
        windowParams.flags &= ~WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        window.setAttributes(windowParams);
        Button btn_pdf = (Button) dialog.findViewById(R.id.btn_pdf);
        Button btn_jpg = (Button) dialog.findViewById(R.id.btn_jpg);
        Button btn_cancel = (Button) dialog.findViewById(R.id.btn_cancel);
        btn_pdf.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Each PDF is named after its document in STORAGE_PDF, so exporting a document
                // with the same name overwrites the earlier PDF.
                File pdfDir = new File(MainActivity.STORAGE_PDF);
                // If the directory still does not exist after this, FileOutputStream throws,
                // WritePdf returns false and that document is left out of the share.
                pdfDir.mkdirs();
                ArrayList<Uri> uris = new ArrayList<Uri>();
                for (Folder doc : listDocs) {
                    File pdf = new File(pdfDir, doc.getName() + ".pdf");
                    if (WritePdf(pdf, getPages(mainPath, doc))) {
                        uris.add(Uri.fromFile(pdf));
                    }
                }
                // The share opens with whichever PDFs were written, possibly none.
                SendFiles(activity, listDocs, uris, "application/pdf");
            }
        });
        btn_jpg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                ArrayList<Uri> uris = new ArrayList<Uri>();
                for (Folder doc : listDocs) {
                    // JPG export sends every page file of every document, in getPages order, as
                    // separate attachments.
                    for (File page : getPages(mainPath, doc)) {
                        uris.add(Uri.fromFile(page));
                    }
                }
                SendFiles(activity, listDocs, uris, "image/jpeg");
            }
        });
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
        final WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        layoutParams.copyFrom(window.getAttributes());
        // The full width and wrapped height are applied after show, to the window as it is
        // displayed.
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        window.setAttributes(layoutParams);
    }

    // the page files of a document: the files in mainPath/<doc path>, by name (the time taken)
    private static ArrayList<File> getPages(String mainPath, Folder doc) {
        ArrayList<File> pages = new ArrayList<File>();
        File docDir = new File(mainPath, doc.getPath());
        String[] names = docDir.list();
        if (names != null) {
            // Arrays.sort orders by String.compareTo, so "10" sorts before "9" unless the names
            // are zero-padded.
            Arrays.sort(names);
            for (String name : names) {
                File page = new File(docDir, name);
                // Subdirectories are skipped; only plain files become pages.
                if (page.isFile()) {
                    pages.add(page);
                }
            }
        }
        return pages;
    }

    private static void SendFiles(Activity activity, ArrayList<Folder> listDocs, ArrayList<Uri> uris, String type) {
        SessionManager session = new SessionManager(activity);
        StringBuilder subject = new StringBuilder();
        // The subject joins the document names with ", ", for example "A, B".
        for (Folder doc : listDocs) {
            if (subject.length() > 0) {
                subject.append(", ");
            }
            subject.append(doc.getName());
        }
        Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
        intent.setType(type);
        intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
        // EXTRA_EMAIL takes an array of addresses, here the single stored one.
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{session.getEmail()});
        intent.putExtra(Intent.EXTRA_SUBJECT, subject.toString());
        // createChooser shows the app picker every time instead of using a remembered default.
        activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.export_send)));
    }

    /**
     * Writes pages as a PDF 1.4 file: one page per image, the page as big as the image in pixels,
     * the JPEG bytes embedded as they are (DCTDecode). Objects: 1 catalog, 2 page tree, then for
     * each page its page, image and content stream.
     */
    private static boolean WritePdf(File pdf, ArrayList<File> pages) {
        try {
            DataOutputStream out = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(pdf)));
            // byte offset of each object, by object number; 0 is the free head of the xref table
            ArrayList<Integer> offsets = new ArrayList<Integer>();
            // Slots 0, 1 and 2 are reserved before writing, so page objects start at number 3;
            // slot 2 is filled last, once the kids are known.
            offsets.add(0);
            offsets.add(0);
            offsets.add(0);
            StringBuilder kids = new StringBuilder();
            int count = 0;
            out.writeBytes("%PDF-1.4\n");
            out.write(new byte[]{'%', (byte) 0xE2, (byte) 0xE3, (byte) 0xCF, (byte) 0xD3, '\n'});
            // out.size() counts the bytes written so far, which is the byte offset the xref table
            // needs for this object.
            offsets.set(1, out.size());
            out.writeBytes("1 0 obj\n<< /Type /Catalog /Pages 2 0 R >>\nendobj\n");
            for (File page : pages) {
                int[] size = new int[2];
                byte[] jpeg = ReadJpeg(page, size);
                // Unreadable pages are skipped without taking object numbers, so the numbering has
                // no gaps.
                if (jpeg == null) {
                    continue;
                }
                int width = size[0];
                int height = size[1];
                // Object numbers follow the offsets list: with two pages, the first page takes 3,
                // 4 and 5 and the second takes 6, 7 and 8.
                int pageNum = offsets.size();
                int imageNum = pageNum + 1;
                int contentNum = pageNum + 2;
                offsets.add(out.size());
                // The MediaBox in PDF units equals the pixel size; for example, a 1240x1754 image
                // gives a page 1240 by 1754 units.
                out.writeBytes(pageNum + " 0 obj\n<< /Type /Page /Parent 2 0 R /MediaBox [0 0 " + width + " " + height
                        + "] /Resources << /XObject << /Im0 " + imageNum + " 0 R >> >> /Contents " + contentNum + " 0 R >>\nendobj\n");
                offsets.add(out.size());
                out.writeBytes(imageNum + " 0 obj\n<< /Type /XObject /Subtype /Image /Width " + width + " /Height " + height
                        + " /ColorSpace /DeviceRGB /BitsPerComponent 8 /Filter /DCTDecode /Length " + jpeg.length + " >>\nstream\n");
                out.write(jpeg);
                out.writeBytes("\nendstream\nendobj\n");
                // The cm matrix scales the unit image square to width by height, so the image
                // fills the page exactly.
                String content = "q " + width + " 0 0 " + height + " 0 0 cm /Im0 Do Q";
                offsets.add(out.size());
                // Length counts characters, which equals bytes here because the content is ASCII.
                out.writeBytes(contentNum + " 0 obj\n<< /Length " + content.length() + " >>\nstream\n" + content
                        + "\nendstream\nendobj\n");
                // Kids are references separated by spaces, for example "3 0 R 6 0 R".
                if (count > 0) {
                    kids.append(' ');
                }
                kids.append(pageNum).append(" 0 R");
                count++;
            }
            // The page tree is written after the pages because its Kids and Count are only known
            // now; its offset goes into the reserved slot 2.
            offsets.set(2, out.size());
            out.writeBytes("2 0 obj\n<< /Type /Pages /Kids [" + kids + "] /Count " + count + " >>\nendobj\n");
            int xref = out.size();
            // The xref section covers objects 0 to offsets.size()-1, and each entry is exactly 20
            // bytes including the space before the newline.
            out.writeBytes("xref\n0 " + offsets.size() + "\n");
            out.writeBytes("0000000000 65535 f \n");
            for (int i = 1; i < offsets.size(); i++) {
                // Offsets are zero-padded to ten digits; for example, 15 becomes 0000000015.
                out.writeBytes(String.format(Locale.US, "%010d 00000 n \n", offsets.get(i)));
            }
            // startxref gives the byte offset of the xref keyword, which lets readers find the
            // table from the end of the file.
            out.writeBytes("trailer\n<< /Size " + offsets.size() + " /Root 1 0 R >>\nstartxref\n" + xref + "\n%%EOF\n");
            out.close();
            // A list with no readable image still writes a file whose page tree has Count 0, and
            // returns true.
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            // The partly written file stays on disk, and the caller leaves it out of the share.
            return false;
        }
    }

    // JPEG bytes of a page and its size in pixels (size[0] width, size[1] height); null when it
    // is no image. The app writes every page as a JPEG.
    private static byte[] ReadJpeg(File page, int[] size) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // inJustDecodeBounds reads only the header to get the size, without allocating pixel
        // memory.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(page.getAbsolutePath(), options);
        // A non-positive size means BitmapFactory could not decode the file, for example a file
        // that is not an image.
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        size[0] = options.outWidth;
        size[1] = options.outHeight;
        // The whole file is read into memory and embedded unchanged, so the PDF grows with the
        // total size of the page files.
        byte[] bytes = new byte[(int) page.length()];
        DataInputStream in = new DataInputStream(new FileInputStream(page));
        in.readFully(bytes);
        in.close();
        return bytes;
    }
}
