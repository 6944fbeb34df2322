/*
 * Keeps the high-score table in two parallel arrays, names and scores, sorted from the highest
 * score down and capped at SIZE entries. load fills them from the "ranking" record store, add
 * inserts in memory only, and save writes every entry back as name, tab, score in UTF-8. close
 * releases the store; nothing is persisted until save runs.
 */
import java.util.Vector;

import javax.microedition.rms.RecordStore;

/**
 * Таблица рекордов: десять лучших (имя, очки), по убыванию, в RMS.
 */
public final class Ranking {
    public static final int SIZE = 10;
    public static String[] names = new String[0];
    public static int[] scores = new int[0];
    private static RecordStore store;

    public static void load() {
        try {
            store = RecordStore.openRecordStore("ranking", true);
            int n = store.getNumRecords();
            names = new String[n];
            scores = new int[n];
            for (int i = 0; i < n; i++) {
                // RMS record IDs start at 1, so entry i is record i+1; save uses the same mapping.
                String rec = new String(store.getRecord(i + 1), "UTF-8");
                // Splitting at the last tab lets a name contain tabs, since the score part never
                // does.
                int sep = rec.lastIndexOf('\t');
                names[i] = rec.substring(0, sep);
                scores[i] = Integer.parseInt(rec.substring(sep + 1));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** Вставляет результат; возвращает место (0..9) или -1, если не попал в десятку. */
    public static int add(String name, int score) {
        int place = 0;
        // Ties keep older entries ahead: with scores {900, 500, 500} a new 500 gets place 3.
        while (place < scores.length && scores[place] >= score) {
            place++;
        }
        if (place >= SIZE) {
            return -1;
        }
        // When ten entries already exist the length stays 10 and the copy loop never reaches the
        // old last entry, so that entry drops out.
        int n = Math.min(scores.length + 1, SIZE);
        String[] newNames = new String[n];
        int[] newScores = new int[n];
        for (int i = 0, j = 0; i < n; i++) {
            if (i == place) {
                newNames[i] = name;
                newScores[i] = score;
            } else {
                newNames[i] = names[j];
                // j advances only on copied entries, so after the insert point each new slot takes
                // the old entry one index back.
                newScores[i] = scores[j++];
            }
        }
        names = newNames;
        scores = newScores;
        return place;
    }

    /** Строки таблицы: "место. имя  очки"; пустая таблица - одна строка-пояснение. */
    public static Vector lines() {
        Vector v = new Vector();
        for (int i = 0; i < names.length; i++) {
            v.addElement((i + 1) + ". " + names[i] + "  " + scores[i]);
        }
        if (v.isEmpty()) {
            v.addElement(WordGame.config.get("NO_RECORDS"));
        }
        return v;
    }

    public static void save() {
        try {
            if (store == null) {
                store = RecordStore.openRecordStore("ranking", true);
            }
            for (int i = 0; i < names.length; i++) {
                byte[] rec = (names[i] + "\t" + scores[i]).getBytes("UTF-8");
                // Existing records are overwritten in place and only extra entries are appended;
                // save never deletes a record.
                if (i < store.getNumRecords()) {
                    store.setRecord(i + 1, rec, 0, rec.length);
                } else {
                    store.addRecord(rec, 0, rec.length);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void close() {
        try {
            if (store != null) {
                store.closeRecordStore();
            }
        } catch (Exception ignored) {
        }
        // Nulling the reference makes a later save reopen the store.
        store = null;
    }
}
