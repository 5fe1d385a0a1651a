/*
 * Holds the file manager's shared static state (font, colors, home and trash directories, the
 * property map and the card-layout panels) plus small helpers for byte widths, dates, rwx
 * attributes and logging. createPanel runs initialize first, which reads the arguments, creates
 * the directories, writes or loads fd.properties and copies loaded values into the color and font
 * fields. It then builds the main and console panels into one CardLayout, and showMain and showOut
 * flip between them. Calls to getProperty, setProperty, showMain or getCurrentDir need createPanel
 * or initialize to have run, since props, layout, card, panel and mng start out null. Every log
 * method goes to pluginSvc when it is set, else to standard output.
 */
package jfd;

import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Properties;

import javax.swing.JPanel;

/**
 * guiやその他で共通のutility関数＋color等の設定
 *
 */
final class Util {
    /*
     * 色、フォント、作業ディレクトリ、コンソールバッファサイズ等の設定
     */
    /** ファイルリストのパネルのフォント,色 */
    static Font font = new Font("ＭＳ ゴシック", Font.PLAIN, 14);
    /** ヘッダ色 */
    static Color headColor = new Color(255, 204, 153);
    /** リスト部色 */
    static Color listColor = new Color(204, 250, 204);
    /** 出力メッセージ色 */
    static Color msgColor = new Color(0, 64, 0);
    /** 出力結果ページの色 */
    static Color bgColor = new Color(255, 255, 240);
    static Color fgColor = new Color(0, 0, 128); // モード板色 濃い青
    static Color dirColor = new Color(128, 0, 0); // ディレクトリ 暗赤

    /** リストのハイライト部色関連 */
    static Color revbgColor = new Color(49, 106, 197);
    static Color revfgColor = Color.WHITE;

    static Color funcKeyColor = new Color(0, 128, 128);
    static Color selColor = new Color(128, 0, 255);

    /** Cmd出力ページの最大行 */
    static int maxLines = 500;

    /** 実行ファイル、補助ファイル、ディレクトリ等の場所 */
    static String FD_HOME;
    /**
     * Set in initialize, either from a -t: argument as given or as FD_HOME plus "/trash".
     */
    static String FD_TRASH;

    /**
     * プロパティ。
     */
    private static Properties props;

    /** カードレイアウトのパネル */
    static JPanel card;
    /**
     * Added as the "main" card. showMain calls its active() each time the main card is shown.
     */
    static MainPanel panel;
    /** ディレクトリ管理 */
    static DirManager mng;
    /** コマンド実行とログ出力 */
    static OutputPanel output;
    /** カードレイアウト */
    static CardLayout layout;

    /** プラグインモジュールとのI/F */
    static IPluginService pluginSvc = null;

    /**
     * 画面を作成して、カードレイアウトのパネルを返す。
     * @return 作成したパネル
     */
    static JPanel createPanel(String[] args) {
        // 環境の初期化
        String top = Util.initialize(args);

        // GUIの作成
        panel = new MainPanel(top);
        // The same DirManager is stored on the panel and in Util.mng, so getCurrentDir and
        // showMain act on the instance the panel uses.
        panel.mng = mng = new DirManager(top, panel);
        output = new OutputPanel();
        card = new JPanel();
        layout = new CardLayout();
        card.setLayout(layout);
        // Adding "main" before "cmd" matters: showMain uses layout.first and showOut uses
        // layout.next, which go by insertion order, not by these names.
        card.add(panel, "main");
        card.add(output, "cmd");
        // Must come after panel and mng are assigned, because showMain calls mng.refresh() and
        // panel.active().
        showMain();
        return card;
    }

    /**
     * 環境の初期化
     * @param args プロパティ情報のディレクトリ,topディレクトリ,trashディレクトリ
     * @return top ディレクトリ
     */
    static String initialize(String[] args) {
        // 環境の初期化
        String home = System.getenv("JFD_HOME");
        // Without the JFD_HOME environment variable, the home falls back to "C:/".
        if (home == null) {
            home = "C:/";
        }
        // top = user.dir
        String top = System.getProperty("user.dir");
        String trash = null;
        /*
         * -h:home -t:trash top の指定。
         * 各々省略可。
         */
        for (int i = 0; i < args.length; i++) {
            // Arguments are read left to right, and a later one overrides an earlier one of the
            // same kind. For example, {"-h:D:\fd", "/work"} gives home "D:/fd" after the slash
            // replacement, top "/work" and trash "D:/fd/trash". Any argument without a prefix
            // becomes top.
            if (args[i].startsWith("-h:")) { // home
                home = args[i].substring(3);
            }
            else if(args[i].startsWith("-t:")) { // trash
                trash = args[i].substring(3);
            }
            else { // top
                top = args[i];
            }
        }
        // slashに変更
        FD_HOME = home.replace("\\", "/");
        // trash
        if (trash != null) {
            // Unlike the home path, a trash path from -t: keeps its backslashes.
            FD_TRASH = trash;
        }
        else {
            FD_TRASH = FD_HOME + "/trash";
        }

        // 作業ディレクトリ と trash ディレクトリ確認
        File fhome = new File(FD_HOME);
        // mkdir creates only the last path element. Failure is just logged and startup goes on.
        if (!fhome.exists() && !fhome.mkdir()) {
            Util.log("can't create working home.");
        }
        File ftrash = new File(FD_TRASH);
        if (!ftrash.exists() && !ftrash.mkdir()) {
            Util.log("can't create trash folder.");
        }

        // props exists only from here on, so getProperty or setProperty before initialize would
        // dereference null.
        props = new Properties();

        // プロパティを設定
        File fprop = new File(FD_HOME + "/fd.properties");
        // With no file, the defaults are saved from the field values as declared. With a file,
        // values read from it overlay the defaults and the fields, and a key that is missing or
        // unparsable keeps the default or the current field value.
        setDefaultProperty();
        if (!fprop.exists()) {
            saveProperty();
        }
        else {
            loadProperty();
            // Must follow loadProperty so that the fields pick up the loaded strings rather than
            // the defaults.
            setPropValue();
        }
        // コンテキストメニュー作成
        MenuMap.initialize();

        // Top is user.dir unless some argument without a -h: or -t: prefix replaced it.
        return top;
    }

    /** デフォルトプロパティを設定する */
    private static void setDefaultProperty() {
        String os = System.getProperty("os.name");
        // Only an os.name starting with "Windows" selects cmd.exe. Every other system gets sh with
        // -c.
        if (os.startsWith("Windows")) {
            props.setProperty("shell", "cmd.exe"); // 実行モジュール名
            props.setProperty("shell.opt", "/A/C"); // 実行モジュールのオプション
            props.setProperty("pager.enc", "UTF-8"); // パイプで入ってくる時の文字コード
            props.setProperty("command.enc", "Shift_JIS"); // ファイルコマンドに渡すときの文字コード
        }
        else {
            props.setProperty("shell", "sh");
            props.setProperty("shell.opt", "-c");
            props.setProperty("pager.enc", "UTF-8");
            props.setProperty("command.enc", "UTF-8");
        }
        // フォント/色 / その他
        props.setProperty("font", toString(font));
        props.setProperty("head.color", toString(headColor));
        props.setProperty("list.color", toString(listColor));
        props.setProperty("msg.color", toString(msgColor));
        props.setProperty("bg.color", toString(bgColor));
        props.setProperty("fg.color", toString(fgColor));
        props.setProperty("dir.color", toString(dirColor));
        props.setProperty("rev.bg.color", toString(revbgColor));
        props.setProperty("rev.fg.color", toString(revfgColor));
        props.setProperty("func.color", toString(funcKeyColor));
        props.setProperty("sel.color", toString(selColor));
    }

    /** fd.propertiesのロード */
    private static void loadProperty() {
        File f = new File(FD_HOME + "/fd.properties");
        InputStream is = null;
        Reader r = null;
        BufferedReader br = null;
        try {
            is = new FileInputStream(f);
            r = new InputStreamReader(is, "UTF-8");
            br = new BufferedReader(r);

            // Reading continues only while the reader reports ready data. A null from readLine is
            // skipped as well.
            while (br.ready()) {
                String text = br.readLine();
                if (text == null || text.isEmpty()) {
                    continue;
                }
                char ch = text.charAt(0);
                if (ch == '#') {
                    continue;
                }
                // A line must split into exactly two parts. "a=b=c" gives three and "key=" gives
                // one, because split drops the trailing empty part, so both are ignored. Keys and
                // values are trimmed.
                String[] col = text.split("\\=");
                if (col.length != 2) {
                    continue;
                }
                props.setProperty(col[0].trim(), col[1].trim());
            }
        }
        catch (RuntimeException re) {
            // Unchecked exceptions propagate to the caller, while an IOException is logged below
            // and leaves whatever was read before it in props.
            throw re;
        }
        catch (Exception e) {
            Util.log(e);
        }
        finally {
            if (br != null) {
                try {
                    br.close();
                }
                catch (IOException e) {
                    /* ignored */
                }
            }
            if (r != null) {
                try {
                    r.close();
                }
                catch (IOException e) {
                    /* ignored */
                }
            }
            if (is != null) {
                try {
                    is.close();
                }
                catch (IOException e) {
                    /* ignored */
                }
            }
        }
    }

    /** プロパティからプロパティ変数に設定する */
    private static void setPropValue() {
        // Each conversion keeps the current field value when the key is absent or its string does
        // not parse.
        font = toFont(props.getProperty("font"), font);
        headColor = toColor(props.getProperty("head.color"), headColor);
        listColor = toColor(props.getProperty("list.color"), listColor);
        msgColor = toColor(props.getProperty("msg.color"), msgColor);
        bgColor = toColor(props.getProperty("bg.color"), bgColor);
        fgColor = toColor(props.getProperty("fg.color"), fgColor);
        dirColor = toColor(props.getProperty("dir.color"), dirColor);
        revbgColor = toColor(props.getProperty("rev.bg.color"), revbgColor);
        revfgColor = toColor(props.getProperty("rev.fg.color"), revfgColor);
        funcKeyColor = toColor(props.getProperty("func.color"), funcKeyColor);
        selColor = toColor(props.getProperty("sel.color"), selColor);
    }

    /**
     * フォントを文字列に変換する
     * @param f フォント
     * @return "name|style|size"
     */
    static String toString(Font f) {
        String fm = f.getFamily();
        int size = f.getSize();
        String style = "";
        // The plain test runs first. BOLD+ITALIC has to be tested before BOLD alone, since a bold
        // italic font also passes isBold(). A 12-point bold "Serif" gives "Serif|BOLD|12".
        if (f.isPlain()) {
            style = "PLAIN";
        }
        else if (f.isBold() && f.isItalic()) {
            style = "BOLD+ITALIC";
        }
        else if (f.isBold()) {
            style = "BOLD";
        }
        else if (f.isItalic()) {
            style = "ITALIC";
        }
        return String.format("%s|%s|%d", fm, style, size);
    }

    /**
     * 色を文字列に変換する
     * @param c 色
     * @return "r|g|b"
     */
    static String toString(Color c) {
        // Alpha is dropped. headColor's default gives "255|204|153".
        return String.format("%d|%d|%d", c.getRed(), c.getGreen(), c.getBlue());
    }

    /**
     * 文字列をフォントに変換する
     * @param f フォント文字列
     * @param def デフォルトのフォント
     * @return 文字列からフォントを作成 失敗したらdefault
     */
    static Font toFont(String f, Font def) {
        if (f == null || f.isEmpty()) {
            return def;
        }
        // "Dialog|BOLD+ITALIC|16" gives style BOLD+ITALIC (3) at size 16. An unrecognized style
        // word leaves style 0, which is PLAIN. A missing part or a non-numeric size throws and
        // returns def.
        String[] col = f.split("\\|");
        try {
            int style = 0;
            if (col[1].equals("PLAIN")) {
                style = Font.PLAIN;
            }
            else if (col[1].equals("BOLD+ITALIC")) {
                style = Font.BOLD + Font.ITALIC;
            }
            else if (col[1].equals("BOLD")) {
                style = Font.BOLD;
            }
            else if (col[1].equals("ITALIC")) {
                style = Font.ITALIC;
            }
            return new Font(col[0], style, Integer.parseInt(col[2]));

        }
        catch (Exception ex) {
            return def;
        }
    }

    /**
     * 文字列を色に変換する
     * @param c 色文字列
     * @return 文字列から色を作成 失敗したらdefault
     */
    static Color toColor(String c, Color def) {
        if (c == null || c.isEmpty())
            return def;
        // "255|204" fails on col[2] and "300|0|0" fails in the Color constructor's 0–255 range
        // check. Both throw, so def is returned.
        String[] col = c.split("\\|");
        try {
            int r = Integer.parseInt(col[0]);
            int g = Integer.parseInt(col[1]);
            int b = Integer.parseInt(col[2]);
            return new Color(r, g, b);
        }
        catch (Exception ex) {
            return def;
        }
    }

    /**
     * プロパティ値を取得する
     * @param key キー
     * @return プロパティ値
     */
    static String getProperty(String key) {
        // Returns null for a key that is neither a default nor present in the file.
        return props.getProperty(key);
    }

    /**
     * プロパティ値を設定する
     * メモリ上のプロパティだけを変更する。
     *
     * @param key キー
     * @param value プロパティ値
     */
    static void setProperty(String key, String value) {
        // saveProperty writes only a fixed set of keys, and takes font and colors from the fields
        // rather than props. A value set here for another key, or for a font or color key, is not
        // written to the file.
        props.setProperty(key, value);
    }

    /** fd.propertiesの保存 */
    static void saveProperty() {
        File f = new File(FD_HOME + "/fd.properties");
        OutputStream os = null;
        Writer w = null;
        BufferedWriter bw = null;
        try {
            // FileOutputStream truncates the existing file first. A failure while writing is
            // logged and may leave the file partly written.
            os = new FileOutputStream(f);
            w = new OutputStreamWriter(os, "UTF-8");
            bw = new BufferedWriter(w);
            saveProperty(bw);
        }
        catch (Exception e) {
            Util.log(e);
        }
        finally {
            if (bw != null) {
                try {
                    bw.close();
                }
                catch (IOException e) {
                    /* ignored */
                }
            }
            if (w != null) {
                try {
                    w.close();
                }
                catch (IOException e) {
                    /* ignored */
                }
            }
            if (os != null) {
                try {
                    os.close();
                }
                catch (IOException e) {
                    /* ignored */
                }
            }
        }
    }

    /**
     * プロパティの書き込み
     * @param wr 出力するStream
     */
    private static void saveProperty(BufferedWriter wr) throws Exception {
        // プロパティを書き込む
        String os = System.getProperty("os.name");
        // The four shell settings come from props, so values loaded from the file or changed
        // through setProperty are written back.
        wr.write(String.format("shell=%s\n", props.getProperty("shell")));
        wr.write(String.format("shell.opt=%s\n", props.getProperty("shell.opt")));
        wr.write(String.format("pager.enc=%s\n", props.getProperty("pager.enc")));
        wr.write(String.format("command.enc=%s\n", props.getProperty("command.enc")));
        // Adds the other platform's settings as '#' lines, which loadProperty skips, as a sample
        // to edit in.
        if (!os.startsWith("Windows")) {
            wr.write("#shell=cmd.exe\n");
            wr.write("#shell.opt=/A/C\n");
            wr.write("#pager.enc=UTF-8\n");
            wr.write("#command.enc=Shift_JIS\n");
        }
        else {
            wr.write("#shell=bash\n");
            wr.write("#shell.opt=-c\n");
            wr.write("#pager.enc=UTF-8\n");
            wr.write("#command.enc=UTF-8\n");
        }
        // フォント/色 / その他
        wr.write(String.format("font=%s\n", toString(font)));
        wr.write(String.format("head.color=%s\n", toString(headColor)));
        wr.write(String.format("list.color=%s\n", toString(listColor)));
        wr.write(String.format("msg.color=%s\n", toString(msgColor)));
        wr.write(String.format("bg.color=%s\n", toString(bgColor)));
        wr.write(String.format("fg.color=%s\n", toString(fgColor)));
        wr.write(String.format("dir.color=%s\n", toString(dirColor)));
        wr.write(String.format("rev.bg.color=%s\n", toString(revbgColor)));
        wr.write(String.format("rev.fg.color=%s\n", toString(revfgColor)));
        wr.write(String.format("func.color=%s\n", toString(funcKeyColor)));
        wr.write(String.format("sel.color=%s\n", toString(selColor)));
    }

    /** プラグインで終了処理を呼び出す */
    static ActionListener exitAction = null;
    /** exitする */
    static void exit() {
        // Does nothing until a plugin assigns exitAction, which is then called with a null event.
        if (exitAction != null) {
            exitAction.actionPerformed(null);
        }
    }

    // ***************** Util ***********************
    /**
     * バイト数を取得する(Shift_JIS)
     */
    static int getByteLen(String s) {
        try {
            // Counts Shift_JIS bytes, where a full-width character takes two: "あa" gives 3. If the
            // charset is unsupported, the character count is used instead.
            return s.getBytes("Shift_JIS").length;
        }
        catch (UnsupportedEncodingException e) {
            System.err.println(e.getMessage());
        }
        return s.length();
    }

    /**
     * Shift_JISでのバイト数指定でスペースを埋める。
     * @param t 文字列
     * @param max バイト数
     * @return バイト数で満たすようにスペースを詰めた文字列
     */
    static String paddingByteLen(String t, int max) {
        // Truncation and the equality check count characters, while the padding counts Shift_JIS
        // bytes. "あい" with max 6 has 2 characters and 4 bytes, so 2 spaces are appended. If the
        // byte length already exceeds max, mod is negative and the string comes back unchanged.
        int tlen = t.length();
        if (tlen > max) {
            return t.substring(0, max);
        }
        if (tlen == max) {
            return t;
        }
        int blen = Util.getByteLen(t);
        int mod = max - blen;
        StringBuilder sb = new StringBuilder(t);
        for (int i = 0; i < mod; i++) {
            sb.append(' ');
        }
        return sb.toString();
    }

    /**
     * 最終更新日時の取得
     * @param f ファイル
     * @return 最終更新日時文字列
     */
    static String getLastTime(File f) {
        // A new formatter is created on every call, so none is shared between threads.
        DateFormat df = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
        return df.format(new Date(f.lastModified()));
    }

    /**
     * 最終更新日を設定する。
     * @param f ファイル
     * @param date 日付
     */
    static void setLastTime(File f, Date date) {
        try {
            // A false result from setLastModified is not checked, and any exception is swallowed,
            // so a failed update goes unreported.
            f.setLastModified(date.getTime());
        }
        catch (Exception ex) {
            /* ignored */
        }
    }

    /**
     * 日付文字列をDateに変換する
     * @param s 日付文字列(yyyy/MM/dd HH:mm:ss)
     */
    static Date toDate(String s) throws ParseException {
        // Uses the same pattern as getLastTime, so a string from getLastTime parses back, to the
        // second.
        DateFormat df = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
        return df.parse(s);
    }

    /**
     * Fileから属性 rwx-に変換する。
     * @param f ファイル
     * @return rwx-形式の属性文字列
     */
    static String getAttribute(File f) {
        StringBuilder sb = new StringBuilder();
        // Reports access as this JVM process sees it, not the file's full permission bits.
        sb.append(f.canRead() ? 'r' : '-');
        sb.append(f.canWrite() ? 'w' : '-');
        sb.append(f.canExecute() ? 'x' : '-');

        return sb.toString();
    }

    /** 属性変換文字列 */
    final static String attStr = "rwx-";
    /**
     * File属性に設定する。
     * @param f ファイル
     * @param att_list "rwx"形式の属性文字列
     */
    static void setAttribute(File f, char[] att_list) {
        // Only the exact letter in its own slot grants the permission. The single-argument setters
        // change the owner's permission, and their boolean results are not checked. The array
        // needs at least three elements, as toAttr returns.
        f.setReadable(att_list[0] == 'r');
        f.setWritable(att_list[1] == 'w');
        f.setExecutable(att_list[2] == 'x');
    }
    /**
     * rwx-等の文字列をcharに変換する。
     * @param att rwx-等の文字列
     * @return char配列
     */
    static char[] toAttr(String att) throws ParseException {
        // The ParseException offset gives the position of the rejected character: 0, 1 or 2.
        if (att.length() != 3) {
            throw new ParseException("attribute size error. !=3", 0);
        }

        char r = att.charAt(0);
        char w = att.charAt(1);
        char x = att.charAt(2);
        if (attStr.indexOf(r) == -1) {
            throw new ParseException("attribute invalid charctor.", 0);
        }
        if (attStr.indexOf(w) == -1) {
            throw new ParseException("attribute invalid charctor.", 1);
        }
        if (attStr.indexOf(x) == -1) {
            throw new ParseException("attribute invalid charctor.", 2);
        }

        return new char[] { r, w, x };
    }

    /**
     * 画面のカレントディレクトリを取得する。
     * @return カレントディレクトリ
     */
    static File getCurrentDir() {
        // Reads the DirManager's current directory. mng is null until createPanel has run.
        return mng.cur;
    }

    // ***************** メインとコンソールの切り替え ***********************
    /**
     * メイン画面の表示
     */
    static void showMain() {
        // The first card is the "main" panel, because createPanel added it first.
        layout.first(card);
        mng.refresh();
        panel.active();
    }

    /**
     * コンソール画面の表示
     */
    static void showOut() {
        // From "main" this moves to "cmd". From "cmd", CardLayout.next wraps around to the first
        // card.
        layout.next(card);
    }

    // ***************** ログ/エラー出力 ***********************
    static void log(String s) {
        // No newline is appended, so callers have to supply their own.
        if (Util.pluginSvc != null) {
            Util.pluginSvc.log(s);
        }
        else {
            System.out.print(s);
        }
    }

    /**
     * The arguments are passed through unchanged, so fmt must follow Formatter syntax.
     */
    static void log(String fmt, Object ... args) {
        if (Util.pluginSvc != null) {
            Util.pluginSvc.log(fmt, args);
        }
        else {
            System.out.printf(fmt, args);
        }
    }

    /**
     * Without a plugin, the stack trace goes to standard output rather than standard error.
     */
    static void log(Throwable th) {
        if (Util.pluginSvc != null) {
            Util.pluginSvc.log(th);
        }
        else {
            th.printStackTrace(System.out);
        }
    }
}
