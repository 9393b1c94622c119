/*
 * Wraps one writable SQLite connection, opened in the constructor through the nested
 * SQLiteOpenHelper, and runs the reads and writes for LIBRETTO, QUESTIONARIO, AGENTIBIOLOGICI and
 * the link tables LINK_QUESTIONARIO_LIBRETTO and LINK_AB_CHECHED. Link rows tie QUESTIONARIO rows
 * to a LIBRETTO, and agents to a QUESTIONARIO per fdr and Tipo. Deleting or rewriting a LIBRETTO
 * cascades by hand through its links to the QUESTIONARIO rows. Agent selections are first stored
 * under idQuestionario 0, read back by isABChecked, and moved to a real id by updateLinkAB once
 * createNewItemQuestionario has inserted the QUESTIONARIO row. Most methods catch SQLException,
 * show a long Toast, and return false, -1, null or a partial list.
 */
package it.renmenia.ambiorisk;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.widget.Toast;

import java.util.ArrayList;

public class MyDatabase {

    /**
     * Table names used in every query here; they must match the CREATE statements in dbHelper,
     * including the spelling LINK_AB_CHECHED.
     */
    private static final String LIBRETTO_TABLE = "LIBRETTO";
    private static final String QUESTIONARIO_TABLE = "QUESTIONARIO";
    private static final String LINKQUESTIONARIOLIBRETTO_TABLE = "LINK_QUESTIONARIO_LIBRETTO";
    private static final String LINKABCHECKED_TABLE = "LINK_AB_CHECHED";

    private static final String AGENTIBIOLOGICITABLE = "AGENTIBIOLOGICI";

    private Context m_DataContext;

    /**
     * The helper stays reachable from outside; the methods below all work through mDatabase, the
     * connection obtained once in the constructor.
     */
    public dbHelper mDatabaseOpenHelper;
    SQLiteDatabase mDatabase;

    public MyDatabase(Context context) {

        m_DataContext = context;

        mDatabaseOpenHelper = new dbHelper(m_DataContext);
        // On the first run, getWritableDatabase triggers dbHelper.onCreate, so the tables and
        // seeded agents exist before any method below is called.
        mDatabase = mDatabaseOpenHelper.getWritableDatabase();
    }

    /**
     * Deletes in dependency order: the linked QUESTIONARIO rows and their link rows go first, then
     * the LIBRETTO row. Returns true only when a LIBRETTO row with that _id was removed. The
     * result of DeleteQuestionariCollegati is not checked, so the LIBRETTO row is still deleted
     * when its link lookup fails.
     */
    public boolean DeleteItemLibretto(long id) {

        // Prima elimina i questionari collegati
        DeleteQuestionariCollegati(id);

        return mDatabase.delete(LIBRETTO_TABLE, "_id=" + String.valueOf(id), null) > 0;
    }

    /**
     * Returns the Note column, index 1 of the two-column projection, for the LIBRETTO with that
     * _id, or the initial value when no row matches.
     */
    public String loadNoteLibretto(long idComp) {

        String ret = "" ;
        Cursor c =  mDatabase.query(LIBRETTO_TABLE,
                new String[] {"_id", "Note"},
                "_id=" + String.valueOf(idComp), null, null, null, null);

        if (c.getCount() > 0) {
            c.moveToFirst();
            ret = c.getString(1);
        }
        c.close();

        return ret;
    }

    /**
     * Reads every LIBRETTO row ordered by "2", which SQLite takes as the second result column,
     * Nome. Positions 0..3 follow LIBRETTO_TABLE_CREATE: _id, Nome, DataCompilazione, Note. On
     * SQLException a Toast is shown and the rows gathered so far are returned.
     */
    public ArrayList<Libretto_Item> fetchAllLibretto() {

        ArrayList<Libretto_Item> ret = new ArrayList<Libretto_Item>();

        try {

            Cursor c =  mDatabase.query(LIBRETTO_TABLE,
                    null, null, null, null, null, "2");

            int numRows = c.getCount();
            c.moveToFirst();
            // With zero rows the loop body never runs, so the failed moveToFirst on an empty
            // cursor has no effect.
            for (int i = 0; i < numRows; ++i) {
                Libretto_Item row = new Libretto_Item(
                        c.getLong(0),
                        c.getString(1),
                        c.getString(2),
                        c.getString(3));

                ret.add(row);
                c.moveToNext();
            }
            c.close();
        } catch (SQLException e) {
            Toast.makeText(m_DataContext, "Impossibile caricare i record dalla tabella " + LIBRETTO_TABLE + "! " + e.toString(), Toast.LENGTH_LONG).show();
        }

        return ret;
    }

    /**
     * Inserts when IsNew, otherwise updates the rows matched by strWhere with its whereArgs.
     * Returns false on an insert exception or when the update touches zero rows.
     */
    private boolean GenericCreateNew(SQLiteDatabase db, String strTableName, ContentValues initialValues, String strWhere, String[] whereArgs, boolean IsNew) {

        if (IsNew) {
            try {
                mDatabase.insertOrThrow(strTableName, null, initialValues);
            } catch (SQLException e) {
                return false;
            }
        } else {
            int success = mDatabase.update(strTableName, initialValues, strWhere, whereArgs);
            if (success == 0) {
                return false;
            }
        }

        return true;
    }

    /**
     * Inserts the LIBRETTO row, then one LINK_QUESTIONARIO_LIBRETTO row per id, using the new _id
     * returned by insertOrThrow. Example: ids [7, 9] yield the links (newId, 7) and (newId, 9),
     * each with an empty Note. No transaction wraps these inserts, so if a link insert fails, the
     * LIBRETTO row and any earlier links stay written and false is returned.
     */
    public boolean createNewItemLibretto(String strNome, String strDataComp,String strNote,ArrayList<Long> listRowIdQuestionari, boolean IsNew) {

        ContentValues initialValues = new ContentValues();
        initialValues.put("Nome", strNome);
        initialValues.put("DataCompilazione", strDataComp);
        initialValues.put("Note", strNote);

        long retLIB = -1;
        try {
            retLIB = mDatabase.insertOrThrow(LIBRETTO_TABLE, null, initialValues);
        } catch (SQLException e) {
            return false;
        }

        for (int i = 0; i < listRowIdQuestionari.size(); ++i){

            // The ContentValues is reused, and clear drops Nome and DataCompilazione so that only
            // link columns reach the link table.
            initialValues.clear();
            initialValues.put("idLibretto", retLIB);
            initialValues.put("idQuestionario", listRowIdQuestionari.get(i));
            initialValues.put("Note", "");

            try {
                mDatabase.insertOrThrow(LINKQUESTIONARIOLIBRETTO_TABLE, null, initialValues);
            } catch (SQLException e) {
                return false;
            }

        }

        return true;
    }

        /**
         * Rewrites a LIBRETTO in place: it updates its fields, replaces all its link rows with the
         * given ids, then deletes each QUESTIONARIO left with no link. Example: if links {3, 4}
         * become [4, 5], link 3 is removed, and QUESTIONARIO 3 is deleted unless another LIBRETTO
         * still links it. An id with no LIBRETTO row updates nothing, but the links are still
         * rewritten.
         */
        public boolean updateItemLibretto(String strNome, String strDataComp, String strNote, ArrayList<Long> listRowIdQuestionari, long id) {

        ContentValues initialValues = new ContentValues();
        initialValues.put("Nome", strNome);
        initialValues.put("DataCompilazione", strDataComp);
        initialValues.put("Note", strNote);

        try {
            mDatabase.update(LIBRETTO_TABLE, initialValues, "_id=" + String.valueOf(id), null);
        } catch (SQLException e) {
            return false;
        }

        // All old links are removed first so the loop below can insert the new set without leaving
        // duplicates of kept ids.
        mDatabase.delete(LINKQUESTIONARIOLIBRETTO_TABLE, "idLibretto=" + String.valueOf(id), null);

        try {
            for (int i = 0; i < listRowIdQuestionari.size(); ++i) {

                initialValues.clear();
                initialValues.put("idLibretto", id);
                initialValues.put("idQuestionario", listRowIdQuestionari.get(i));
                initialValues.put("Note", "");

                mDatabase.insertOrThrow(LINKQUESTIONARIOLIBRETTO_TABLE, null, initialValues);
            }
        } catch (SQLException e) {
            return false;
        }

        // Reached only when every link insert succeeded. It removes any QUESTIONARIO without a
        // link, including rows that were never tied to this LIBRETTO.
        deleteQuestionariOrfani();

        return true;
    }

    /**
     * Deletes each QUESTIONARIO linked to idLibretto, then those link rows. The links must be read
     * before they are deleted, because they are the only record of which questionnaires belong to
     * the LIBRETTO. Returns false, after a Toast, only when the lookup query throws.
     */
    boolean DeleteQuestionariCollegati(long idLibretto) {

        Cursor qCursor = null;

        // Apri il cursore con i records restituiti
        //  QUERY
        try {
            qCursor = mDatabase.query(LINKQUESTIONARIOLIBRETTO_TABLE,
                    new String[]{"idQuestionario"},
                    "idLibretto=" + String.valueOf(idLibretto), null, null, null, null);
        } catch (SQLException e) {
            Toast.makeText(m_DataContext,
                    "Impossibile caricare i record dalla tabella " + LINKQUESTIONARIOLIBRETTO_TABLE + "! " + e.toString(),
                    Toast.LENGTH_LONG).show();
            return false;
        }

        if (qCursor.getCount() > 0) {
            qCursor.moveToFirst();
            for (int i = 0; i < qCursor.getCount(); ++i) {
                mDatabase.delete(QUESTIONARIO_TABLE, "_id=" + String.valueOf(qCursor.getLong(0)), null);
                qCursor.moveToNext();
            }
        }
        qCursor.close();

        mDatabase.delete(LINKQUESTIONARIOLIBRETTO_TABLE, "idLibretto=" + String.valueOf(idLibretto), null);
        return true;
    }

    /**
     * Removes only the QUESTIONARIO row; any LINK_QUESTIONARIO_LIBRETTO rows pointing at it are
     * left as they are.
     */
    public boolean DeleteItemQuestionario(long id) {

        return mDatabase.delete(QUESTIONARIO_TABLE, "_id=" + String.valueOf(id), null) > 0;
    }

    /**
     * Returns the row with _id idQ converted by FDR_ItemFromCursor, or null when no row matches.
     * All columns are fetched because FDR_ItemFromCursor reads by fixed position.
     */
    public FDR_Item loadQuestionario(long idQ){

        // Apri il cursore con i records restituiti
        //  QUERY
        Cursor qCursor = mDatabase.query(QUESTIONARIO_TABLE,
                null,
                "_id=" + String.valueOf(idQ), null, null, null, "2");

        FDR_Item item = null;
        if (qCursor.getCount() > 0) {
            qCursor.moveToFirst();
            item = FDR_ItemFromCursor(qCursor);
        }
        qCursor.close();

        return item;
    }

    /**
     * Deletes each QUESTIONARIO whose _id appears in no LINK_QUESTIONARIO_LIBRETTO row, running
     * one link query per questionnaire. A query error stops the scan with a Toast, and deletions
     * already made stay.
     */
    public void deleteQuestionariOrfani(){

        Cursor qCursor = null;

        // Apri il cursore con i records restituiti
        //  QUERY
        try {
            qCursor = mDatabase.query(QUESTIONARIO_TABLE,
                    null, null, null, null, null, "2");


            int numRows = qCursor.getCount();
            qCursor.moveToFirst();
            for (int i = 0; i < numRows; ++i) {
                Cursor qCursorQL = mDatabase.query(LINKQUESTIONARIOLIBRETTO_TABLE,
                        null, "idQuestionario=" + String.valueOf(qCursor.getLong(0)), null, null, null, null);

                if (qCursorQL.getCount() == 0) {
                    mDatabase.delete(QUESTIONARIO_TABLE, "_id=" + qCursor.getLong(0), null);
                }

                qCursorQL.close();
                qCursor.moveToNext();
            }
            qCursor.close();
        } catch (SQLException e) {
            Toast.makeText(m_DataContext,
                    "Impossibile caricare i record dalla tabella " + QUESTIONARIO_TABLE + "! " + e.toString(),
                    Toast.LENGTH_LONG).show();
        }
    }


    /**
     * Builds the QUESTIONARIO list for a LIBRETTO. It first takes every row that no LIBRETTO
     * links, then, when id is nonzero, appends the rows linked to LIBRETTO id. With id 0 only the
     * unlinked rows are returned.
     */
    public ArrayList<Questionario_Item> fetchAllQuestionari(long id) {

        ArrayList<Questionario_Item> ret = new ArrayList<Questionario_Item>();

        // Apri il cursore con i records restituiti
        //  QUERY
        try {
            Cursor qCursor = mDatabase.query(QUESTIONARIO_TABLE,
                    null, null, null, null, null, "2");


            int numRows = qCursor.getCount();
            qCursor.moveToFirst();
            for (int i = 0; i < numRows; ++i) {
                Cursor qCursorQL = mDatabase.query(LINKQUESTIONARIOLIBRETTO_TABLE,
                        null, "idQuestionario=" + String.valueOf(qCursor.getLong(0)), null, null, null, null);

                // A questionnaire counts as free only when no link row of any LIBRETTO references
                // it.
                if (qCursorQL.getCount() == 0) {
                    // FDR_ItemFromCursor reads the row the cursor currently points at, so it must
                    // run before moveToNext.
                    Questionario_Item row = new Questionario_Item(
                            qCursor.getLong(0),
                            qCursor.getString(1),
                            qCursor.getString(2),
                            FDR_ItemFromCursor(qCursor));

                    ret.add(row);
                }
                qCursorQL.close();
                qCursor.moveToNext();
            }
            qCursor.close();
        } catch (SQLException e) {
            Toast.makeText(m_DataContext,
                    "Impossibile caricare i record dalla tabella " + QUESTIONARIO_TABLE + "! " + e.toString(),
                    Toast.LENGTH_LONG).show();
        }

        if (id != 0) {

            Cursor qCursorQL = null;
            try {
                // The join yields only _id values. Each one is looked up again below in
                // QUESTIONARIO to get the full column set that FDR_ItemFromCursor needs.
                String strSelect = QUESTIONARIO_TABLE + " INNER JOIN " +
                        LINKQUESTIONARIOLIBRETTO_TABLE + " ON " +
                        QUESTIONARIO_TABLE + "._id=" +
                        LINKQUESTIONARIOLIBRETTO_TABLE + "." + "idQuestionario";

                String strFields[] = new String[]{QUESTIONARIO_TABLE + "._id", LINKQUESTIONARIOLIBRETTO_TABLE + ".idLibretto"};

                String strWhere = LINKQUESTIONARIOLIBRETTO_TABLE + "." + "idLibretto=" + String.valueOf(id);

                qCursorQL = mDatabase.query(strSelect, strFields, strWhere, null, null, null, null);

                if (qCursorQL.getCount() > 0) {
                    qCursorQL.moveToFirst();
                    for (int i = 0; i < qCursorQL.getCount(); ++i) {
                        Cursor qCursor = mDatabase.query(QUESTIONARIO_TABLE,
                                null, "_id=" + String.valueOf(qCursorQL.getLong(0)), null, null, null, null);

                        if (qCursor.getCount() > 0) {
                            qCursor.moveToFirst();
                            Questionario_Item row = new Questionario_Item(
                                    qCursor.getLong(0),
                                    qCursor.getString(1),
                                    qCursor.getString(2),
                                    FDR_ItemFromCursor(qCursor));

                            ret.add(row);
                            qCursor.close();
                        }
                        qCursorQL.moveToNext();
                    }
                }
                qCursorQL.close();
            } catch (SQLException e) {
                Toast.makeText(m_DataContext, "Impossibile caricare i record dalla tabella " + QUESTIONARIO_TABLE + "! " + e.toString(), Toast.LENGTH_LONG).show();
            }
        }

        return ret;
    }

    /**
     * Unpacks the current row of a QUESTIONARIO cursor by column position, so the cursor must hold
     * every column in table order, as the null projections used by the callers give. The loop
     * bounds come from Globals and must equal the column groups in QUESTIONARIO_TABLE_CREATE;
     * otherwise every later offset reads the wrong column.
     */
    private FDR_Item FDR_ItemFromCursor(Cursor qCursor){

        boolean[] fdr_check = new boolean[Globals.NITEM_FDR];
        int[] fdr_D_sel = new int[Globals.NITEM_FDR];
        int[] fdr_C_sel = new int[Globals.NITEM_FDR];

        boolean[] f3_check = new boolean[Globals.NITEM_F3];
        int[] f3_sel = new int[Globals.NITEM_F3];

        boolean[] f4_check = new boolean[Globals.NITEM_F4];
        int[] f4_sel = new int[Globals.NITEM_F4];

        boolean[] f5_check = new boolean[Globals.NITEM_F5];
        int[] f5_sel = new int[Globals.NITEM_F5];

        float[] f_values = new float[Globals.NITEM_FATTORI];

        // The F_Value loop below overwrites these zeros; writing indices 0..5 requires
        // NITEM_FATTORI to be at least 6.
        f_values[0] = 0;
        f_values[1] = 0;
        f_values[2] = 0;
        f_values[3] = 0;
        f_values[4] = 0;
        f_values[5] = 0;

        // FDR_Check_0..8 occupy columns 6..14, so FDR_D_Sel starts at 15 and FDR_C_Sel at 24. A
        // stored 1 means checked; any other value reads as unchecked.
        for (int idx = 0; idx < Globals.NITEM_FDR; ++idx){
            fdr_check[idx] = qCursor.getInt(6 + idx) == 1;
            fdr_D_sel[idx] = qCursor.getInt(15 + idx);
            fdr_C_sel[idx] = qCursor.getInt(24 + idx);
        }

        // After F1_Sel at 33 and F2_Sel at 34, the ten F3_Check columns run from 35 to 44 and
        // F3_Sel from 45 to 54.
        for (int idx = 0; idx < Globals.NITEM_F3; ++idx){
            f3_check[idx] = qCursor.getInt(35 + idx) == 1;
            f3_sel[idx] = qCursor.getInt(45 + idx);
        }

        // The seven F4_Check columns sit at 55..61, then F4_Sel at 62..68.
        for (int idx = 0; idx < Globals.NITEM_F4; ++idx){
            f4_check[idx] = qCursor.getInt(55 + idx) == 1;
            f4_sel[idx] = qCursor.getInt(62 + idx);
        }

        // The five F5_Check columns sit at 69..73 and F5_Sel at 74..78; F6_Sel follows at 79.
        for (int idx = 0; idx < Globals.NITEM_F5; ++idx){
            f5_check[idx] = qCursor.getInt(69 + idx) == 1;
            f5_sel[idx] = qCursor.getInt(74 + idx);
        }

        // F_Value_0..5 sit at 80..85, which leaves MaxRisk at 86 and RiskRange at 87 as the last
        // two columns.
        for (int idx = 0; idx < Globals.NITEM_FATTORI; ++idx){
            f_values[idx] = qCursor.getFloat(80 + idx);
        }

        FDR_Item item = new FDR_Item(
                qCursor.getString(3),   // ambulatorio
                qCursor.getString(4),   // mansione
                qCursor.getString(5),   // note

                fdr_check,
                fdr_D_sel,
                fdr_C_sel,

                qCursor.getInt(33),
                qCursor.getInt(34),

                f3_check,
                f3_sel,

                f4_check,
                f4_sel,

                f5_check,
                f5_sel,

                qCursor.getInt(79),
                f_values,

                qCursor.getFloat(86),
                qCursor.getInt(87));

        return item;
    }

    /**
     * Always inserts a new QUESTIONARIO row. Column names are built as a prefix plus an index,
     * e.g. FDR_Check_0 to FDR_Check_8, so the Globals counts must match the declared columns, or
     * the insert fails on an unknown column. Returns the new _id, or -1 after a Toast when the
     * insert throws.
     */
    public long createNewItemQuestionario(String strNome, String strDataComp, FDR_Item item, boolean IsNew) {

        ContentValues initialValues = new ContentValues();
        initialValues.put("Nome", strNome);
        initialValues.put("DataCompilazione", strDataComp);
        initialValues.put("Ambulatorio", item.m_ambulatorio);
        initialValues.put("Mansione", item.m_mansione);
        initialValues.put("Note", item.m_note);

        for (int i = 0; i < Globals.NITEM_FDR; ++i) {
            // Booleans are stored as 1 or 0, matching the == 1 test in FDR_ItemFromCursor.
            initialValues.put("FDR_Check_" + String.valueOf(i), item.m_FDR_checked[i] ? 1 : 0);
            initialValues.put("FDR_D_Sel_" + String.valueOf(i), item.m_FDR_D_sel[i]);
            initialValues.put("FDR_C_Sel_" + String.valueOf(i), item.m_FDR_C_sel[i]);
        }

        initialValues.put("F1_Sel", item.m_F1_sel);
        initialValues.put("F2_Sel", item.m_F2_sel);

        for (int i = 0; i < Globals.NITEM_F3; ++i) {
            initialValues.put("F3_Check_" + String.valueOf(i), item.m_F3_checked[i] ? 1 : 0);
            initialValues.put("F3_Sel_" + String.valueOf(i), item.m_F3_sel[i]);
        }

        for (int i = 0; i < Globals.NITEM_F4; ++i) {
            initialValues.put("F4_Check_" + String.valueOf(i), item.m_F4_checked[i] ? 1 : 0);
            initialValues.put("F4_Sel_" + String.valueOf(i), item.m_F4_sel[i]);
        }

        for (int i = 0; i < Globals.NITEM_F5; ++i) {
            initialValues.put("F5_Check_" + String.valueOf(i), item.m_F5_checked[i] ? 1 : 0);
            initialValues.put("F5_Sel_" + String.valueOf(i), item.m_F5_sel[i]);
        }

        initialValues.put("F6_Sel", item.m_F6_sel);

        for (int i = 0; i < Globals.NITEM_FATTORI; ++i)
            initialValues.put("F_Value_" + String.valueOf(i), item.m_F_values[i]);

        initialValues.put("MaxRisk", item.m_maxRisk);
        initialValues.put("RiskRange", item.m_riskrange);

        long id = -1;
        try {
            id = mDatabase.insertOrThrow(QUESTIONARIO_TABLE, null, initialValues);
        } catch (SQLException e) {

            Toast.makeText(m_DataContext, "Impossibile aggiungere il record alla tabella " + QUESTIONARIO_TABLE + "!\r\n" + e.toString(), Toast.LENGTH_LONG).show();
            return id;
        }

        // Moves the agent selections staged under idQuestionario 0 onto the new row. It is reached
        // only after a successful insert, so a -1 id is never written into the links.
        updateLinkAB(id);

        return id;
    }

    /**
     * Removes every agent link of one questionnaire, regardless of fdr and Tipo.
     */
    void deleteAllLinkAB(int idQuestionario){
        mDatabase.delete(LINKABCHECKED_TABLE, "idQuestionario=" + String.valueOf(idQuestionario), null);
    }

    /**
     * Reassigns each LINK_AB_CHECHED row that still has idQuestionario 0 to idQ, and returns how
     * many rows matched. With idQ 0 the rows keep their staged id.
     */
    int updateLinkAB(long idQ){

        ContentValues initialValuesFDR = new ContentValues();
        initialValuesFDR.put("idQuestionario", idQ);

        String strWhere = "idQuestionario=" + String.valueOf(0);
        return mDatabase.update(LINKABCHECKED_TABLE, initialValuesFDR, strWhere, null);
    }

    /**
     * Returns a cursor of agent Nome and Tipo for one questionnaire, fdr and link Tipo, sorted by
     * Nome; the caller owns the cursor and must close it. On SQLException a Toast is shown and
     * null is returned. Passing idQuestionario 0 reads the staged selection.
     */
    Cursor fetchLinkAB(long idQuestionario, int fdr, int tipo){

        String strSelect = LINKABCHECKED_TABLE + " INNER JOIN " + AGENTIBIOLOGICITABLE + " ON " + AGENTIBIOLOGICITABLE + "._id"+" = "+LINKABCHECKED_TABLE + ".idAgente";
        String[] strFields = new String[]{AGENTIBIOLOGICITABLE + ".Nome", AGENTIBIOLOGICITABLE + ".Tipo"};
        String strWhere = LINKABCHECKED_TABLE + ".idQuestionario=" + String.valueOf(idQuestionario) + " AND " +
                LINKABCHECKED_TABLE + ".Tipo=" + String.valueOf(tipo) + " AND " +
                LINKABCHECKED_TABLE + ".fdr=" + String.valueOf(fdr);

        Cursor qCursorQL = null;
        try {
            qCursorQL = mDatabase.query(strSelect, strFields, strWhere, null, null, null, "Nome");}
        catch (SQLException e) {
            Toast.makeText(m_DataContext,
                    "Impossibile caricare i record dalla tabella " + LINKABCHECKED_TABLE + "! " + e.toString(),
                    Toast.LENGTH_LONG).show();
        }

        return qCursorQL;
    }

    /**
     * Replaces the agent set of one questionnaire for one fdr. The existing rows for that pair are
     * deleted first, then each item is written through GenericCreateNew. Results are ANDed, so one
     * failure makes the return false while later items are still written. An empty list only
     * clears the pair. With idQuestionario 0, the rows become the staged set that isABChecked
     * reads and updateLinkAB moves.
     */
    boolean createNewLinkAB(int idQuestionario, ArrayList<BioAgent_Item> list, int fdr, boolean IsNew){

        mDatabase.delete(LINKABCHECKED_TABLE, "idQuestionario=" + String.valueOf(idQuestionario)+ " AND fdr="+String.valueOf(fdr), null);

        boolean bRet = true;
        ContentValues initialValues = new ContentValues();

        for (int i = 0; i < list.size(); ++i) {
            initialValues.clear();
            initialValues.put("idQuestionario", idQuestionario);
            initialValues.put("idAgente", list.get(i).m_id);
            initialValues.put("fdr",  fdr);
            initialValues.put("Tipo", list.get(i).m_tipo);

            bRet &= GenericCreateNew(mDatabase, LINKABCHECKED_TABLE, initialValues, "idQuestionario=? AND idAgente=? AND fdr=?",
                    new String[]{String.valueOf(idQuestionario), String.valueOf(list.get(i).m_id), String.valueOf(fdr)}, IsNew);
        }

        return bRet;
    }

    /**
     * Reports whether the agent is in the staged selection, meaning a LINK_AB_CHECHED row with
     * idQuestionario 0 exists for this agent and fdr. It never looks at rows of saved
     * questionnaires. On a query error it returns false after a Toast.
     */
    public boolean isABChecked(long idAgente, int fdr) {

        boolean bRet = false;
        int numRows = -1;

        String strWhere = "idQuestionario=" + String.valueOf(0) + " AND " +
                "idAgente=" + String.valueOf(idAgente) + " AND " +
                "fdr=" + String.valueOf(fdr);

        Cursor qCursor = null;
        try {
            qCursor = mDatabase.query(LINKABCHECKED_TABLE, null, strWhere, null, null, null, "idAgente");
            numRows = qCursor.getCount();
            qCursor.close();

            bRet = numRows != 0;
        } catch (SQLException e) {

            Toast.makeText(m_DataContext,
                    "Impossibile caricare i record dalla tabella " + LINKABCHECKED_TABLE + "! " + e.toString(),
                    Toast.LENGTH_LONG).show();
        }

        return bRet;
    }

    /**
     * Lists agents sorted by Nome; a Tipo condition is added only for a nonzero tipo. Positions
     * 0..4 follow AGENTIBIOLOGICITABLE_CREATE: _id, Nome, Tipo, Danno, Note. Each row's checked
     * flag costs one more query through isABChecked for the given fdr.
     */
    public ArrayList<BioAgent_Item> fetchAgentiBiologici(int tipo, int fdr) {

        ArrayList<BioAgent_Item> ret = new ArrayList<BioAgent_Item>();

        String strWhere = "";
        if (tipo != 0)
            strWhere = String.format("Tipo=%d", tipo);

        try {
            Cursor c =  mDatabase.query(AGENTIBIOLOGICITABLE, null, strWhere, null, null, null, "Nome");

            int numRows = c.getCount();
            c.moveToFirst();
            for (int i = 0; i < numRows; ++i) {
                BioAgent_Item row = new BioAgent_Item(
                        c.getLong(0),
                        c.getString(1),
                        c.getInt(2),
                        c.getInt(3),
                        c.getString(4),
                        isABChecked(c.getLong(0), fdr));

                ret.add(row);
                c.moveToNext();
            }
            c.close();
        } catch (SQLException e) {
            Toast.makeText(m_DataContext, "Impossibile caricare i record dalla tabella " + AGENTIBIOLOGICITABLE + "! " + e.toString(), Toast.LENGTH_LONG).show();
        }

        return ret;
    }

    /**
     * Refuses the delete, with a Toast and false, when any LINK_AB_CHECHED row references the
     * agent, staged rows with idQuestionario 0 included. The final delete also requires a matching
     * Tipo, so a wrong tipo returns false without removing anything.
     */
    public boolean DeleteItemAgenteBiologico(long id, int tipo) {

        String strWhere = "idAgente" + "=" + String.valueOf(id);

        Cursor qCursor = null;
        try {
            qCursor = mDatabase.query(LINKABCHECKED_TABLE, null, strWhere, null, null, null, "idAgente");

            int numRows = qCursor.getCount();
            qCursor.close();

            if (numRows > 0){
                Toast.makeText(m_DataContext, "Impossibile cancellare l'agente biologico, perchè è referenziato in una o più Valutazioni" , Toast.LENGTH_LONG).show();
                return false;
            }
        } catch (SQLException e) {

            Toast.makeText(m_DataContext,
                    "Impossibile caricare i record dalla tabella " + LINKABCHECKED_TABLE + "! " + e.toString(),
                    Toast.LENGTH_LONG).show();

            return false;
        }

        return mDatabase.delete(AGENTIBIOLOGICITABLE, "_id=" + String.valueOf(id) + " AND Tipo=" + String.valueOf(tipo), null) > 0;
    }

    /**
     * Returns true only when insertOrThrow produced a row id; after a failure, ret stays -1 and
     * the Toast explains the error.
     */
    public boolean insertAgenteBiologico(String nome, int tipo, int danno, String note) {

        ContentValues initialValues = new ContentValues();

        initialValues.clear();
        initialValues.put("Nome", nome);
        initialValues.put("Tipo", tipo);
        initialValues.put("Danno", danno);
        initialValues.put("Note", note);

        long ret = -1;
        try {
            ret = mDatabase.insertOrThrow(AGENTIBIOLOGICITABLE, null, initialValues);
        } catch (SQLException e) {
            Toast.makeText(m_DataContext, "Impossibile inserire record! " + e.toString(), Toast.LENGTH_LONG).show();
        }

        if (ret == -1) {
            return false;
        }

        return true;
    }


    /**
     * Creates the schema when the database file is first made and seeds the agent table. onUpgrade
     * does nothing, so raising DATABASE_VERSION alone alters no existing table.
     */
    private static class dbHelper extends SQLiteOpenHelper {

        private static final int DATABASE_VERSION = 1;
        private static final String DATABASE_NAME = "AmBioRiskDB";

        /**
         * The column order here fixes the positions that FDR_ItemFromCursor reads; adding or
         * reordering a column shifts every later offset there.
         */
        private static final String QUESTIONARIO_TABLE_CREATE = "CREATE TABLE IF NOT EXISTS QUESTIONARIO(" +
                "_id INTEGER PRIMARY KEY, Nome TEXT (64),DataCompilazione TEXT (16)" + ",Ambulatorio TEXT (127),Mansione TEXT (127)" + ",Note TEXT (255)" +
                ",FDR_Check_0 INTEGER,FDR_Check_1 INTEGER,FDR_Check_2 INTEGER" + ",FDR_Check_3 INTEGER,FDR_Check_4 INTEGER,FDR_Check_5 INTEGER" + ",FDR_Check_6 INTEGER,FDR_Check_7 INTEGER,FDR_Check_8 INTEGER" +
                ",FDR_D_Sel_0 INTEGER,FDR_D_Sel_1 INTEGER,FDR_D_Sel_2 INTEGER" + ",FDR_D_Sel_3 INTEGER,FDR_D_Sel_4 INTEGER,FDR_D_Sel_5 INTEGER" + ",FDR_D_Sel_6 INTEGER,FDR_D_Sel_7 INTEGER,FDR_D_Sel_8 INTEGER" +
                ",FDR_C_Sel_0 INTEGER,FDR_C_Sel_1 INTEGER,FDR_C_Sel_2 INTEGER" + ",FDR_C_Sel_3 INTEGER,FDR_C_Sel_4 INTEGER,FDR_C_Sel_5 INTEGER" + ",FDR_C_Sel_6 INTEGER,FDR_C_Sel_7 INTEGER,FDR_C_Sel_8 INTEGER" +
                ",F1_Sel INTEGER,F2_Sel INTEGER" + ",F3_Check_0 INTEGER,F3_Check_1 INTEGER,F3_Check_2 INTEGER" + ",F3_Check_3 INTEGER,F3_Check_4 INTEGER,F3_Check_5 INTEGER" + ",F3_Check_6 INTEGER,F3_Check_7 INTEGER,F3_Check_8 INTEGER,F3_Check_9 INTEGER" +
                ",F3_Sel_0 INTEGER,F3_Sel_1 INTEGER,F3_Sel_2 INTEGER" + ",F3_Sel_3 INTEGER,F3_Sel_4 INTEGER,F3_Sel_5 INTEGER" + ",F3_Sel_6 INTEGER,F3_Sel_7 INTEGER,F3_Sel_8 INTEGER,F3_Sel_9 INTEGER" +
                ",F4_Check_0 INTEGER,F4_Check_1 INTEGER,F4_Check_2 INTEGER" + ",F4_Check_3 INTEGER,F4_Check_4 INTEGER,F4_Check_5 INTEGER" + ",F4_Check_6 INTEGER" +
                ",F4_Sel_0 INTEGER,F4_Sel_1 INTEGER,F4_Sel_2 INTEGER" + ",F4_Sel_3 INTEGER,F4_Sel_4 INTEGER,F4_Sel_5 INTEGER" + ",F4_Sel_6 INTEGER" +
                ",F5_Check_0 INTEGER,F5_Check_1 INTEGER,F5_Check_2 INTEGER" + ",F5_Check_3 INTEGER,F5_Check_4 INTEGER" +
                ",F5_Sel_0 INTEGER,F5_Sel_1 INTEGER,F5_Sel_2 INTEGER" + ",F5_Sel_3 INTEGER,F5_Sel_4 INTEGER" +
                ",F6_Sel INTEGER" +
                ",F_Value_0 REAL,F_Value_1 REAL,F_Value_2 REAL" + ",F_Value_3 REAL,F_Value_4 REAL,F_Value_5 REAL" +
                ",MaxRisk REAL,RiskRange INTEGER" + ");";

        private static final String LIBRETTO_TABLE_CREATE = "CREATE TABLE IF NOT EXISTS LIBRETTO(_id INTEGER PRIMARY KEY, Nome TEXT (64),DataCompilazione TEXT (16),Note TEXT (255));";
        private static final String LINKQUESTIONARIOLIBRETTO_TABLE_CREATE = "CREATE TABLE IF NOT EXISTS LINK_QUESTIONARIO_LIBRETTO(_id INTEGER PRIMARY KEY, idLibretto INTEGER,idQuestionario INTEGER,Note TEXT (255));";
        /**
         * Each row links a questionnaire id to an agent id for one fdr. Tipo is stored with the
         * link, taken from the item's m_tipo, so fetchLinkAB can filter on it directly.
         */
        private static final String LINKABCHECKEDTABLE_CREATE = "CREATE TABLE IF NOT EXISTS LINK_AB_CHECHED(_id INTEGER PRIMARY KEY, idQuestionario INTEGER,idAgente INTEGER,fdr INTEGER,Tipo INTEGER);";

        private static final String AGENTIBIOLOGICITABLE_CREATE = "CREATE TABLE IF NOT EXISTS AGENTIBIOLOGICI(_id INTEGER PRIMARY KEY, Nome TEXT (128),Tipo INTEGER,Danno INTEGER,Note TEXT (255));";

        Context m_context;
        SQLiteDatabase mDatabase;

        public dbHelper(Context ctx) {

            super(ctx, DATABASE_NAME, null, DATABASE_VERSION);

            m_context = ctx;
        }

        @Override
        public void onCreate(SQLiteDatabase db) {

            // Kept so the seeding step below writes through the same connection that is being
            // created.
            mDatabase = db;

            // Each statement runs on its own, so a failed CREATE is reported in a Toast and the
            // rest still run. IF NOT EXISTS makes a repeated run leave existing tables untouched.
            String strDB[] = new String[]{QUESTIONARIO_TABLE_CREATE, LIBRETTO_TABLE_CREATE, LINKQUESTIONARIOLIBRETTO_TABLE_CREATE,
                    AGENTIBIOLOGICITABLE_CREATE, LINKABCHECKEDTABLE_CREATE};

            for (int i = 0; i < strDB.length; ++i) {
                try {
                    db.execSQL(strDB[i]);
                } catch (SQLException e) {
                    Toast.makeText(m_context, "Impossibile creare tabella " + strDB[i] + "! " + e.toString(), Toast.LENGTH_LONG).show();
                }
            }

            // Seeding gets the database under creation, and it runs only inside onCreate, which
            // SQLiteOpenHelper calls when the database file is new.
            new InserisciAgentiBiologici(m_context, mDatabase);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}
