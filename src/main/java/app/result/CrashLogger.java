/*
 * Installs itself as the process-wide handler for uncaught exceptions, appends a crash report to a
 * text file in external storage, then passes the exception to the handler that was the default
 * before. Creating an instance is what installs it. Each crash appends one block to the file,
 * opened in append mode so earlier reports are kept. The block starts with a dashed separator and
 * holds the time, app version name, device, brand and model, OS codename, release and SDK level,
 * screen size in pixels, default locale and the full stack trace. Only the writing sits inside the
 * try, so the previous handler is still called when an IOException stops the write.
 */
package app.result;

import android.os.Build;
import android.os.Environment;
import android.util.DisplayMetrics;

import com.jalrotro.kommander.MyApp;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class CrashLogger implements Thread.UncaughtExceptionHandler {

//        崩溃日志
//deviceName：设备的全局名字
//product：手机型号
//brand：品牌
//model：型号
//
//android Version：对应Build.VERSION.RELEASE
//SDK_INT：对应Build.VERSION.SDK_INT
//Version：当前开发代号
//Time：当前时间

    Thread.UncaughtExceptionHandler defaultHandler;

    public CrashLogger() {
        // This must be read before the set call below; reading it afterwards would capture this
        // object, and uncaughtException would then call itself without end.
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    @Override
    public void uncaughtException(Thread t, Throwable e) {
        try {

            // 获取SD卡上崩溃日志文件的目录
            File file = new File(Environment.getExternalStorageDirectory(), "standardKommander-2.13.404.txt");
            // 以追加的形式打开日志文件
            Writer writer = new FileWriter(file, true);
            PrintWriter pWriter = new PrintWriter(writer);
            // 写入应用当前时间
            pWriter.write("\n------------------------\nTime:");
            // The pattern ends with a space, so the Time line carries a trailing blank after the
            // clock time.
            pWriter.write(new SimpleDateFormat("yyyy/MM/dd HH:mm:ss ").format(new Date()));
            // 写入App版本类型等信息
            pWriter.write('\n');
            pWriter.write("VersionName:");
            pWriter.write("2.13.404");
            pWriter.write('\n');
            pWriter.write("DeviceName:");
            pWriter.write(Build.DEVICE);
            pWriter.write('-');
            pWriter.write(Build.PRODUCT);
            pWriter.write('\n');
            pWriter.write("Brand:");
            pWriter.write(Build.BRAND);
            pWriter.write('-');
            pWriter.write(Build.MODEL);
            pWriter.write('\n');
            pWriter.write("Version:");
            pWriter.write(Build.VERSION.CODENAME);
            pWriter.write('\n');
            pWriter.write("android Version:");
            pWriter.write(Build.VERSION.RELEASE);
            pWriter.write('-');
            pWriter.write(String.valueOf(Build.VERSION.SDK_INT));
            pWriter.write('\n');
            pWriter.write("Size:");
            // The size comes from the application's resources and is written as width then height
            // in pixels, e.g. 1080x1920.
            final DisplayMetrics displayMetrics = MyApp.getInstance().getResources().getDisplayMetrics();
            pWriter.write(displayMetrics.widthPixels + "x" + displayMetrics.heightPixels);
            pWriter.write('\n');
            // This line has no label; the locale prints in its toString form, such as en_US.
            pWriter.write(Locale.getDefault().toString());
            pWriter.write('\n');

            // 写入错误信息并保存到本地
            e.printStackTrace(pWriter);
            // Flushing the PrintWriter pushes its buffered text into the FileWriter, which is
            // flushed in turn. Closing the PrintWriter also closes the FileWriter beneath it.
            pWriter.flush();
            writer.flush();
            pWriter.close();
            writer.close();
        } catch (IOException e1) {
            e1.printStackTrace();
        }
        // 交给原有的异常处理器
        defaultHandler.uncaughtException(t, e);
    }
}
