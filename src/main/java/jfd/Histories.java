/*
 * Keeps the command, directory and push histories and stores all three in fdhist.txt under
 * Util.FD_HOME, one entry per line, each line prefixed with cmd:, dir: or psh:. read adds entries
 * to the existing lists, and save rewrites the whole file from them.
 */
package jfd;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.PrintWriter;

final class Histories {
    static final String FILE_NAME = "fdhist.txt";
    static final String CMD_TAG = "cmd:";
    static final String DIR_TAG = "dir:";
    static final String PUSH_TAG = "psh:";

    static final HistoryList command = new HistoryList();
    static final HistoryList directory = new HistoryList();
    static final HistoryList pushed = new HistoryList();

    /**
     * A missing file is not an error, and lines with no known tag are skipped. add trims entries
     * and drops duplicates, so reading the same file twice leaves the lists unchanged.
     */
    static void read() {
        File f = new File(Util.FD_HOME + "/" + FILE_NAME);
        if(! f.exists()) return;
        BufferedReader rd = null;
        try {
            rd = new BufferedReader(new FileReader(f));
            String line;
            while((line = rd.readLine()) != null) {
                if(line.startsWith(CMD_TAG)) {
                    command.add(line.substring(CMD_TAG.length()));
                } else if(line.startsWith(DIR_TAG)) {
                    directory.add(line.substring(DIR_TAG.length()));
                } else if(line.startsWith(PUSH_TAG)) {
                    pushed.add(line.substring(PUSH_TAG.length()));
                }
            }
        } catch(Exception e) {
            Util.log(e.getMessage());
        } finally {
            if(rd != null) {
                try { rd.close(); } catch(Exception ex) {}
            }
        }
    }

    /**
     * Overwrites the file with the command entries, then the directory entries, then the push
     * entries; a failure to open the file is only logged.
     */
    static void save() {
        File f = new File(Util.FD_HOME + "/" + FILE_NAME);
        PrintWriter wr = null;
        try {
            wr = new PrintWriter(new BufferedWriter(new FileWriter(f)));
            for(String s : command.list) {
                wr.printf("%s%s\n", CMD_TAG, s);
            }
            for(String s : directory.list) {
                wr.printf("%s%s\n", DIR_TAG, s);
            }
            for(String s : pushed.list) {
                wr.printf("%s%s\n", PUSH_TAG, s);
            }
        } catch(Exception ex) {
            Util.log(ex.getMessage());
        } finally {
            if(wr != null) {
                try { wr.close(); } catch(Exception ex) {}
            }
        }
    }

}
