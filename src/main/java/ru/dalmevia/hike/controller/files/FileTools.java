/*
 * Reads and writes the app's data on external storage under one root folder. An image subfolder
 * holds catalog JPEGs, saved responses and the city id list, and each hike has its own subfolder
 * for export, points and image files. Every file path is rebuilt from getFolder, which creates the
 * folder tree on each call, so no state is kept between calls. The read methods first check that
 * external storage is mounted, then log and swallow read errors and return whatever text was
 * gathered, which may be empty. The class also decodes stored images into bitmaps, fetches a file
 * over HTTP while blocking for up to ten seconds, and rounds bitmap corners.
 */
package ru.dalmevia.hike.controller.files;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.util.Log;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import ru.dalmevia.hike.R;
import ru.dalmevia.hike.controller.http.GetAnyFileTask;
import ru.dalmevia.hike.model.Constants;

/**
 * Контроллер файлов приложения
 * Отвечат за чтение/запись
 *
 * Note: перечень констант см. Constants.java
 */

public class FileTools {

    /**
     * 100 is the highest quality Bitmap.compress accepts, so saved JPEGs lose as little detail as
     * JPEG allows.
     */
    private static final int JPEG_QUALITY = 100;
    private static String LOG_TAG = "hikeLogs";
    private static String TAG = "hikeLogs";


    /**
     * Возвращает путь к папке, где хранятся все данные приложения
     */
    public static String getFolder(){
        // The root is external storage plus Constants.DEFAULT_FOLDER. mkdirs also creates missing
        // parents and does nothing when the folder already exists, so callers may call this every
        // time.
        File filedir = new File(Environment.getExternalStorageDirectory() + "/" + Constants.DEFAULT_FOLDER);
        filedir.mkdirs();
        return filedir.getPath();
    }
    
    /**
     * Конвертор потока в строку
     */
    public static String convertStreamToString(InputStream is) throws Exception {
        // The stream is decoded with the platform default charset and split into lines. Every line
        // gets a trailing LF, so CRLF endings become LF, for example "a\r\nb" becomes "a\nb\n",
        // and an empty stream gives "".
        BufferedReader reader = new BufferedReader(new InputStreamReader(is));
        StringBuilder sb = new StringBuilder();
        String line = null;
        while ((line = reader.readLine()) != null) {
            sb.append(line).append("\n");
        }
        reader.close();
        if(is != null){
            is.close();
        }
        return sb.toString();
    }

    /**
     * Чтение файла в строку
     * @param filePath - путь к файлу
     * @return - строка в файле
     */
    public static String getStringFromFile(String filePath) throws Exception {
        File fl = new File(filePath);
        // A path that does not exist throws FileNotFoundException to the caller. The stream has
        // already been closed through the reader by the time the next close runs.
        FileInputStream fin = new FileInputStream(fl);
        String ret = FileTools.convertStreamToString(fin);
        fin.close();
        return ret;
    }

    public static String getImageFolder(){
        // Besides catalog images, this folder also holds the .wlk responses and ids.wlk.
        File filedir = new File(getFolder() + "/image");
        filedir.mkdirs();
        return filedir.getPath();
    }

    /**
     * Сохраняет изображения маршрутов
     */
    public static void saveCatalogImage(Bitmap image ,String newName) throws IOException {
        if(image != null) {
            // Saved as <newName>.jpg in the image folder, overwriting any file with that name. A
            // null image writes nothing.
            File file = new File(FileTools.getImageFolder(), newName + ".jpg");
            OutputStream fOut = new FileOutputStream(file);
            image.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, fOut);
            fOut.flush();
            fOut.close();
        }
    }

    public static void saveHikeImage(Bitmap image, String hikeFolder, String name) throws IOException {
        if(image != null) {
            // Unlike saveCatalogImage, the name is used as given with no extension added. The hike
            // folder is not created here, so it must already exist, for example through
            // makeHikeDirectory, or FileOutputStream throws.
            File file = new File(FileTools.getFolder() + "/" + hikeFolder, name);
            OutputStream fOut = new FileOutputStream(file);
            image.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, fOut);
            fOut.flush();
            fOut.close();
        }
    }


    public static void saveRespond(String respond, String name) throws IOException {
        if(respond != null) {
            // Saved as <name>.wlk in the image folder, the same path readRespond reads.
            File file = new File(FileTools.getImageFolder(), name + ".wlk");
            BufferedWriter writer = new BufferedWriter(new FileWriter(file));
            writer.write(respond);
            writer.flush();
            writer.close();
        }
    }


    public static void saveExport(String respond, String folder) throws IOException {
        if(respond != null) {
            // makeHikeDirectory creates the hike folder if needed. export.wlk is the file
            // readExportFile reads for hikes not marked downloaded.
            File file = new File(FileTools.makeHikeDirectory(folder), "export.wlk");
            BufferedWriter writer = new BufferedWriter(new FileWriter(file));
            writer.write(respond);
            writer.flush();
            writer.close();
        }
    }

    public static void savePoints(String respond, String folder) throws IOException {
        if(respond != null) {
            // Overwrites points.wlk in the hike folder, which readPoints reads back.
            File file = new File(FileTools.makeHikeDirectory(folder), "points.wlk");
            BufferedWriter writer = new BufferedWriter(new FileWriter(file));
            writer.write(respond);
            writer.flush();
            writer.close();
        }
    }


    public static String readRespond(String name) throws IOException  {
        String result = "";
        StringBuilder sb = new StringBuilder();
        BufferedReader br = null;
        // If storage is not mounted, only a log line is written and the initial empty string is
        // returned.
        if (!Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            Log.e(LOG_TAG,
                    "SD-карта не доступна: "
                    + Environment.getExternalStorageState());
        } else {
            File sdFile = new File(getImageFolder(), "/" + name + ".wlk");
            // A missing or unreadable file is logged rather than thrown, so the caller gets the
            // lines read before the failure, possibly "". Only the close in finally can still
            // throw IOException.
            try {
                br = new BufferedReader(new FileReader(sdFile));
                while ((result = br.readLine()) != null) {
                    sb.append(result).append("\n");
                }
            } catch (FileNotFoundException e) {
                Log.e(LOG_TAG, "readRespond FileNotFoundException"+ name);
            } catch (IOException e) {
                Log.e(LOG_TAG, "readRespond IOException "+ name);
            } finally {
                if (br != null) {
                    br.close();
                }
            }
            // result is null once the loop ends, so it must be replaced with the gathered text.
            result =  sb.toString();
        }
        return result;
    }

    public static String readExportFile(String hikeId) throws IOException  {
        String result = "";
        StringBuilder sb = new StringBuilder();
        BufferedReader br = null;
        File sdFile;
        if (!Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            Log.e(LOG_TAG,
                    "SD-карта не доступна: "
                            + Environment.getExternalStorageState());
        } else {
            // The hike's downloaded flag in SaveInSharedPref picks the file: export.json for
            // downloaded hikes, otherwise export.wlk, the name saveExport writes.
            if(SaveInSharedPref.isHikeDownloaded(hikeId)){
                sdFile = new File(FileTools.getFolder() + "/" + hikeId, "export.json");
            }else {
                sdFile = new File(FileTools.getFolder() + "/" + hikeId, "export.wlk");
            }
            try {
                br = new BufferedReader(new FileReader(sdFile));
                while ((result = br.readLine()) != null) {
                    sb.append(result).append("\n");
                }
            } catch (FileNotFoundException e) {
                Log.e(LOG_TAG, "readExportFile FileNotFoundException" + hikeId);
            } catch (IOException e) {
                Log.e(LOG_TAG, "readExportFile IOException " + hikeId);
            } finally {
                if (br != null) br.close();
            }
            result =  sb.toString();
        }
        return result;
    }


    public static String readPoints(String hikeId) throws IOException  {
        String result = "";
        StringBuilder sb = new StringBuilder();
        BufferedReader br = null;
        if (!Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            Log.e(LOG_TAG,
                    "SD-карта не доступна: "
                    + Environment.getExternalStorageState());
        } else {
            // Points are read from the file savePoints writes. Errors are handled the same way as
            // in readRespond, and the stack trace is also printed.
            File sdFile = new File(FileTools.getFolder() + "/" + hikeId, "points.wlk");
            try {
                br = new BufferedReader(new FileReader(sdFile));
                while ((result = br.readLine()) != null) {
                    sb.append(result).append("\n");
                }
            } catch (FileNotFoundException e) {
                Log.e(LOG_TAG, "readPoints FileNotFoundException"+ hikeId);
                e.printStackTrace();
            } catch (IOException e) {
                Log.e(LOG_TAG, "readPoints IOException "+ hikeId);
                e.printStackTrace();
            } finally {
                if (br != null) br.close();
            }
            result = sb.toString();
        }
        return result;
    }

    public static Bitmap getFullImageById(String id){
        // Full images are stored as f<id>.jpg in the image folder; for example, id 42 reads
        // f42.jpg.
        return getImageById(id, "f");
    }

    public static Bitmap getPreviewImageById(String id){
        // Previews use the p prefix; for example, id 42 reads p42.jpg.
        return getImageById(id, "p");
    }

    private static Bitmap getImageById(String id, String prefix){
        String imageName = prefix + id + ".jpg";
        File file = new File(getImageFolder(), imageName);
        FileInputStream streamIn = null;
        try {
            streamIn = new FileInputStream(file);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        Bitmap bitmap = BitmapFactory.decodeStream(streamIn);
        if(streamIn != null){
            try {
                streamIn.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return bitmap;
    }

    /**
     * Возвращает Bitmap изображения маршрута
     * @param id - папка
     * @param name - имя изображения
     */
    public static Bitmap getImageByName(String id, String name){
        Bitmap bitmap = null;
        if(id != null && name!= null) {
            // Reads <root>/<id>/<name>, the layout saveHikeImage writes. With a null id or name
            // nothing is read and null is returned.
            File file = new File(FileTools.getFolder() + "/" + id, name);
            FileInputStream streamIn = null;
            try {
                streamIn = new FileInputStream(file);
            } catch (FileNotFoundException e) {
                Log.e(TAG, "getImageByName FileNotFoundException" + FileTools.getFolder() + "/" + id + "/" + name);
            }
            // inSampleSize 2 halves both sides, so an 800x600 file decodes to 400x300, a quarter
            // of the pixels. RGB_565 stores 2 bytes per pixel with no alpha instead of 4, which
            // cuts memory further.
            BitmapFactory.Options o2 = new BitmapFactory.Options();
            o2.inPurgeable = true;
            o2.inSampleSize = 2;
            o2.inPreferredConfig = Bitmap.Config.RGB_565;
            bitmap = BitmapFactory.decodeStream(streamIn, null, o2);
            if (streamIn != null) {
                try {
                    streamIn.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // A null result is only logged, so callers must handle a null bitmap.
            if(bitmap == null){
                Log.e(TAG, "iiiiiiiiiiiiiiiiiii bitmap = null" + id + "/" + name);
            }
        }
        return bitmap;
    }

    public static Drawable getImageDrawableByName(String id, String name){
        Drawable bitmap = null;
        if(id != null && name!= null) {
            // createFromPath decodes the file at full size, unlike the halved sampling in
            // getImageByName. It returns null when the file cannot be decoded.
            bitmap = Drawable.createFromPath(FileTools.getFolder() + "/" + id + "/" + name);
            Log.e(TAG, " !!!!!!!!!!!!!!!!!!!!!!! getImageDrawableByName = "+ FileTools.getFolder() + "/" + id + "/" + name);
        }
        return bitmap;
    }

    /**
     * Сохранение массива с идентификаторами загруженных городов
     */
    public static void saveCitiesIds(ArrayList<String> citiesIds) throws IOException {
        // Overwrites ids.wlk with one id per line, in list order. An empty list writes an empty
        // file.
        File file = new File(getImageFolder(), "ids.wlk");
        BufferedWriter writer = new BufferedWriter(new FileWriter(file));
        StringBuilder sb = new StringBuilder();
        for(String hId : citiesIds){
            sb.append(hId).append("\n");
        }
        writer.write(sb.toString());
        writer.flush();
        writer.close();
    }

    /**
     * Returns an empty list when storage is not mounted or the file cannot be opened. Otherwise
     * each line becomes one entry, so ids come back in the order saveCitiesIds wrote them. An id
     * that contained a newline comes back as several entries.
     */
    public static ArrayList<String> readCitiesIds() throws IOException {
        ArrayList<String> result = new ArrayList<String>();
        BufferedReader br = null;
        if (!Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            Log.e(LOG_TAG,
                    "SD-карта не доступна: "
                            + Environment.getExternalStorageState());
        } else {
            File file = new File(FileTools.getImageFolder(), "ids.wlk");
            try {
                br = new BufferedReader(new FileReader(file));
                String line;
                while ((line = br.readLine()) != null) {
                    result.add(line);
                    Log.e(LOG_TAG, "result =  "+ line);
                }
            } catch (FileNotFoundException fe) {
                Log.e(LOG_TAG, "readCitiesIds FileNotFoundException");
                fe.printStackTrace();
            } catch (IOException re) {
                Log.e(LOG_TAG, "readCitiesIds IOException ");
                re.printStackTrace();
            } finally {
                if (br != null) {
                    br.close();
                }
            }
        }
        return result;
    }

    // Создание каталога для новой скачанной тропы
    public static File makeHikeDirectory(String hikeId){
        // mkdir creates only the last level here. That works because getFolder has just created
        // the root. The File is returned whether or not the folder was created, including when it
        // already existed.
        File dir = new File(getFolder());
        dir = new File(dir, hikeId);
        dir.mkdir();
        return dir;
    }

    // Загрузка файла через GetAnyFileTask с ожиданием результата до 10 секунд
    public static void saveFileHttpAsync(String name){
        // Null or empty names are ignored. Otherwise the request URL is Constants.GENERAL followed
        // by the name, and GetAnyFileTask decides where the result goes.
        if(name != null && !name.isEmpty()){
            GetAnyFileTask gotFile = new GetAnyFileTask();
            gotFile.execute(new String[]{Constants.GENERAL + name});
            try {
                // get blocks the calling thread until the task finishes or ten seconds pass, so
                // calling this on the main thread stalls the UI for that time. A timeout, an
                // interruption or a task failure is only printed, and a timeout does not cancel
                // the task.
                gotFile.get(10, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                e.printStackTrace();
            } catch (ExecutionException e) {
                e.printStackTrace();
            } catch (TimeoutException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Закругляет углы изображения на радиус pixels;
     * при ошибке возвращает изображение no_image
     */
    public static Bitmap getRoundedCornerBitmap(Bitmap bitmap, int pixels) {
        // bitmap must be non-null, because its size is read before the try. output is a same-sized
        // ARGB_8888 bitmap, so it can hold the transparent corners.
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap
                .getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        try {
            // Only opacity matters here: SRC_IN keeps the source pixels where the destination has
            // alpha and ignores the destination's colour.
            final int color = 0xff424242;
            final Paint paint = new Paint();
            final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap
                    .getHeight());
            final RectF rectF = new RectF(rect);
            final float roundPx = pixels;

            paint.setAntiAlias(true);
            // Clears the canvas to fully transparent, so everything outside the rounded rectangle
            // stays transparent.
            canvas.drawARGB(0, 0, 0, 0);
            paint.setColor(color);
            // Corner radius equals pixels on both axes; for example, 20 on a 200x100 image rounds
            // each corner with a 20-pixel radius.
            canvas.drawRoundRect(rectF, roundPx, roundPx, paint);

            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            // Because of SRC_IN, the bitmap is drawn only where the rounded rectangle was painted,
            // which cuts off the corners.
            canvas.drawBitmap(bitmap, rect, rect, paint);
        }catch (Exception e){
            // Any exception while drawing is replaced by the no_image drawable, decoded through
            // Constants.APP_CONTEXT, which must already be set.
            output = BitmapFactory.decodeResource(Constants.APP_CONTEXT.getResources(), R.drawable.no_image);
            Log.e(LOG_TAG, "FileTools getRoundedCornerBitmap Exception");
        }
        return output;
    }

}
