/*
 * Helpers that let tests move between screens the way the app links them and seed data for those
 * screens. A usual order is open the caller, click, take the started intent with next, open that
 * intent, then hand the closed screen's result back with back.
 */
package jp.norroza.printlabelv2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * 試験用: 画面をアプリと同じつなぎ方で開き、結果を呼び出し元へ返す。
 */
final class Screens {

    private Screens() {
    }

    /**
     * ランチャーと同じ起動インテント
     */
    static Intent launcher() {
        Context context = RuntimeEnvironment.getApplication();
        return context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
    }

    /**
     * 起動インテントで画面を開く
     */
    static <T extends Activity> T open(Class<T> cls, Intent intent) {
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /**
     * 呼び出し元が次に開いた画面のインテント(画面の種類も確かめる)
     */
    static Intent next(Activity caller, Class<? extends Activity> cls) {
        Intent intent = shadowOf(caller).getNextStartedActivity();
        // Each call takes one intent off the caller's queue of started screens. If nothing was
        // started, the intent is null and this line throws instead of failing the assert.
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /**
     * 閉じた画面の結果を呼び出し元の onActivityResult へ返す
     */
    static void back(Activity caller, Intent started, Activity closed) {
        // The result code and data are whatever the closed screen set with setResult, so call this
        // only after that screen has finished.
        shadowOf(caller).receiveResult(started, shadowOf(closed).getResultCode(), shadowOf(closed).getResultIntent());
    }

    /**
     * 別スレッドの処理が画面を閉じるまで、メインルーパーを回しながら待つ(最長10秒)
     */
    static void awaitFinish(Activity activity) throws InterruptedException {
        // 200 rounds of 50 ms give the ten-second limit. Idling the main looper each round runs
        // the tasks the worker thread posted, such as the one that closes the screen.
        for (int i = 0; i < 200 && !activity.isFinishing(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(activity.isFinishing());
    }

    /**
     * 品番マスタ(mst)へ1件入れる
     */
    static void mst(String hinban, String hinname) {
        // Each call opens and closes its own connection. The row stays in the app database, where
        // screens opened afterwards can read it.
        SQLiteDatabase db = new DatabaseHelper(RuntimeEnvironment.getApplication()).getWritableDatabase();
        db.execSQL("INSERT INTO mst (hinban,hinname) VALUES (?,?)", new Object[]{hinban, hinname});
        db.close();
    }
}
