/*
 * Wraps an Android SQLiteOpenHelper opened from a Cordova activity and shares one writable
 * database handle among callers through a lock-guarded reference count. Each data method takes the
 * handle with getPTSDBWriter, runs its statement, and gives it back with closePTSDBWriter in a
 * finally block, so the handle closes once the count drops to zero unless closing has been
 * disabled. Table helpers build DROP, CREATE and ALTER text from PTS_DBField objects and run it
 * through _doSQL. Inserts, row-id lookups and single-value raw queries follow the same
 * take-and-release pattern. onCreate and onUpgrade only log, so tables come from these helpers.
 */
package com.renvovia.pts.data;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.Vector;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.apache.cordova.CordovaInterface;

public class PTS_SQLDBHelper extends SQLiteOpenHelper {
	static final String STR_LOG_TAG = "PTS_SqlDBHelper";
	private String m_sDBName = null;
	private int m_nVersion = 0;
	private SQLiteDatabase.CursorFactory m_pSQLCursor = null;
	/**
	 * Number of getPTSDBWriter calls not yet matched by closePTSDBWriter; read and written only
	 * while m_lock is held.
	 */
	private int m_nWriterRefCount = 0;
	private SQLiteDatabase m_pDBWriter = null;
	/**
	 * When true, closePTSDBWriter keeps the handle open even at a zero count, so one connection
	 * can span many helper calls.
	 */
	private Boolean m_bDisableDBClose = false;
	/**
	 * Must be reentrant because closePTSDBWriter calls fullyCloseDB while it already holds this
	 * lock.
	 */
	private Lock m_lock = new ReentrantLock();

	public PTS_SQLDBHelper(CordovaInterface argContext, String argDbName, int argVersion) {
		super(argContext.getActivity(), argDbName, null, argVersion);
		try {
			m_sDBName = argDbName;
			m_nVersion = argVersion;
		} catch (Exception exSql) {
		  Log.d(STR_LOG_TAG, "constructor: unknown exception");
		}
	}

	@Override
	protected void finalize() {
		 // Drops one reference and closes the handle if none remain and closing is enabled.
		 closePTSDBWriter();
	}


	public SQLiteDatabase getPTSDBWriter() {
		m_lock.lock();
		try {
			// The handle is opened lazily and then reused until fullyCloseDB sets it back to null.
			if (m_pDBWriter == null) {
				m_pDBWriter =  this.getWritableDatabase();
			}
			// The count rises only after a handle exists; if getWritableDatabase throws, the error
			// is logged and null is returned with the count unchanged, which is why callers
			// release only a non-null handle.
			m_nWriterRefCount += 1;
		} catch (Exception ex) {
		  Log.d(STR_LOG_TAG, "getPTSDBWriter: Exception: " + ex.getMessage());
		  Log.d(STR_LOG_TAG, "getPTSDBWriter: OnException-RefCounter= " + Integer.toString(m_nWriterRefCount));
		} finally {
			m_lock.unlock();
		}
		return m_pDBWriter;
	}


	public void setDisableDBCloseWriter(Boolean argState) {
		m_bDisableDBClose = argState;
	}
	
	public Boolean getDisableDBCloseWriter() {
		return m_bDisableDBClose;
	}
	
	public void closePTSDBWriter() {
		m_lock.lock();
		try {
			// Example: two nested getPTSDBWriter calls make the count 2; the first close leaves 1
			// and keeps the handle, and the second leaves 0 and closes it.
			m_nWriterRefCount -= 1;
			if ((m_nWriterRefCount <= 0) && (getDisableDBCloseWriter() == false)) {
				fullyCloseDB();
			}
		}
		catch(Exception ex){
		  Log.d(STR_LOG_TAG, "closePTSDBWriter: Exception: " + ex.getMessage());
		}
		finally {
			m_lock.unlock();
		}
	}

	
	public void fullyCloseDB() {
		m_lock.lock();
		try {
			if (m_pDBWriter != null) {
				// Callable directly as well, but it still refuses to close while any reference is
				// outstanding.
				if (m_nWriterRefCount <= 0) {
					m_pDBWriter.close();
					m_pDBWriter = null;
					// Also turns a negative count left by extra closes back into zero.
					m_nWriterRefCount = 0;
				}
			}
		} catch (Exception ex){
		  Log.d(STR_LOG_TAG, "_fullyCloseDB: Exception: " + ex.getMessage());
		  for ( StackTraceElement el : ex.getStackTrace() ){
			  if (el != null) {
		          Log.d(STR_LOG_TAG, el.getMethodName()+"on line: "+Integer.toString(el.getLineNumber()));
			  }
		  }

		} finally {
		  m_lock.unlock();
		}		
	}
	
	
	
	
	
	
	// Called when the database is created for the first time. This is where the
	// creation of tables and the initial population of the tables should happen.
	@Override
	public void onCreate(SQLiteDatabase db) {
		try {
		  Log.d(STR_LOG_TAG, ".oncreate");
		} catch (Exception exSql) {
		  Log.d(STR_LOG_TAG, "oncreate: unknown exception");
		}
	}

	// Called when the database needs to be upgraded. The implementation
	// should use this method to drop tables, add tables, or do anything else it
	// needs to upgrade to the new schema version.
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		try {
		  Log.d(STR_LOG_TAG, ".onupgrade");
		} catch (Exception exSql) {
		  Log.d(STR_LOG_TAG, "onUpgrade: unknown exception");
		}
	}
	
	
	public Boolean doesTableExist(String sTableName) {
		Boolean bRetBool = false;
		Cursor dbCursor = null;
		SQLiteDatabase dbWriter = null;
		try {
				dbWriter = getPTSDBWriter();
				// A null or empty name returns false without querying; the writer was still taken,
				// so the finally block releases it.
				if ((sTableName != null) && (sTableName.length() > 0)) {
					if (dbWriter != null) {
						// The name is bound as a parameter, and COUNT(*) always yields exactly one
						// row.
						dbCursor = dbWriter.rawQuery("SELECT COUNT(*) FROM sqlite_master WHERE type = ? AND name = ?", new String[] {"table", sTableName});
						if (dbCursor.moveToFirst()) {
							bRetBool = (dbCursor.getInt(0) > 0)?(true):(false);
						}
					}
				}
		} catch(Exception ex){
			  Log.d(STR_LOG_TAG, "EXCEPTION doesTableExist: " + ex.getMessage());
			  for ( StackTraceElement el : ex.getStackTrace() ){
				  if (el != null) {
			          Log.d(STR_LOG_TAG, el.getMethodName()+"on line: "+Integer.toString(el.getLineNumber()));
				  }
			  }
		}
		finally  {
			if (dbCursor != null) { dbCursor.close();}
			if (dbWriter != null) {	closePTSDBWriter();	}
		}		
		return bRetBool;
	}


	
	public Boolean createTable(String sTableName, Vector<PTS_DBField> argArray, Boolean bDropIfExists){
		Boolean bReturnVal = true;
		try {
			// Dropping and creating are separate _doSQL calls, each taking and releasing the
			// writer on its own.
			if (bDropIfExists) { 
				String sSQL = "DROP TABLE IF EXISTS "+sTableName;
				_doSQL(sSQL);
			}
			String sSQL = "CREATE TABLE IF NOT EXISTS "+sTableName;
			// Fields become a comma-separated column list; two fields a and b give "CREATE TABLE
			// IF NOT EXISTS t(a,b)" with each part from getSQLStringForTableCreate.
			if (argArray.size() > 0) {
				Boolean bFirst = true;
				sSQL = sSQL + "(";
				for (PTS_DBField iObj: argArray) {
					  if (bFirst == false) sSQL = sSQL + ",";
					  sSQL = sSQL + iObj.getSQLStringForTableCreate();
					  bFirst = false;
				} // end For
			    sSQL = sSQL + ")";
			}
			_doSQL(sSQL);
		} catch (Exception ex){
			Log.d(STR_LOG_TAG, "createTable Exception: " + ex.getMessage());
		}
		return bReturnVal;
	}

	public Boolean alterTable_AddColumns(String sTableName, Vector<PTS_DBField> argArray) {
		Boolean bReturnVal = true;
		try {
			String sSQL = "ALTER TABLE "+sTableName;
			if (argArray.size() > 0) {
				Boolean bFirst = true;
				for (PTS_DBField iObj: argArray) {
					  // SQLite's ALTER TABLE adds one column per statement, so each field after
					  // the first runs the statement built so far and starts a new one; the last
					  // is run after the loop, and three fields run three statements.
					  if (bFirst == false) { _doSQL(sSQL); sSQL = "ALTER TABLE "+sTableName; }
					  sSQL = sSQL + iObj.getSQLStringForAlterTable();
					  bFirst = false;
				} // end For
			}
			_doSQL(sSQL);
		} catch (Exception ex){
			bReturnVal = false;
			Log.d(STR_LOG_TAG, "createTable Exception: " + ex.getMessage());
		}
		return bReturnVal;		
	}

	
	public Boolean createVirtualTable(String sTableName, Vector<PTS_DBField> argArray, Boolean bDropIfExists){
		Boolean bReturnVal = true;
		try {
			if (bDropIfExists) { 
				String sSQL = "DROP TABLE IF EXISTS "+sTableName;
				_doSQL(sSQL);
			} 
			// Creates a full-text table with SQLite's FTS3 module; with no IF NOT EXISTS, an
			// existing table makes _doSQL log the error and return false unless bDropIfExists is
			// set.
			String sSQL = "CREATE VIRTUAL TABLE "+sTableName+" USING fts3 ";
			if (argArray.size() > 0) {
				Boolean bFirst = true;
				sSQL = sSQL + "(";
				for (PTS_DBField iObj: argArray) {
					  if (bFirst == false) sSQL = sSQL + ",";
					  sSQL = sSQL + iObj.getSQLStringForTableCreate();
					  bFirst = false;
				} // end For
			    sSQL = sSQL + ")";
			}
			_doSQL(sSQL);
		} catch (Exception ex){
			  Log.d(STR_LOG_TAG, "createVirtualTable Exception: " + ex.getMessage());
		}
	    return bReturnVal;
	}


	public Boolean doSQL(String sSQL) {
		return _doSQL(sSQL);
	}

	
	private Boolean _doSQL(String sSQL) {
		Boolean bReturnVal =false;
		SQLiteDatabase dbWriter = null;
		try {
		  dbWriter = getPTSDBWriter();
		  // A null handle makes this throw, which the catch turns into a false result.
		  dbWriter.execSQL(sSQL);
		  bReturnVal = true;
		} catch (Exception ex){
		  Log.d(STR_LOG_TAG, "_doSQL:Exception: " + ex.getMessage());
		  for ( StackTraceElement el : ex.getStackTrace() ){
			  if (el != null) {
		          Log.d(STR_LOG_TAG, el.getMethodName()+"on line: "+Integer.toString(el.getLineNumber()));
			  }
		  }
		  bReturnVal = false;
		} finally {
		   if (dbWriter != null) {
			   // The extra catch keeps any error from the release out of the finally block, so the
			   // result already set is still returned.
			   try { closePTSDBWriter(); } catch(Exception ex1) { Log.d(STR_LOG_TAG, "_doSQL: Exception in finally clause: " + ex1.getMessage()); }
		   }
		}
		return bReturnVal;
	}	

	
	public long doInsert(String sTableName, ContentValues oCV) {
		return _doInsert(sTableName, oCV);
	}
	
	private long _doInsert(String sTableName, ContentValues oCV) {
		long nRetID = -1;
		SQLiteDatabase dbWriter = null;
		try {
		  dbWriter = getPTSDBWriter();
		  // SQLiteDatabase.insert returns the new row id, or -1 on a failed insert, matching the
		  // default for a missing handle.
		  if (dbWriter != null) nRetID = dbWriter.insert(sTableName, null, oCV);
		} catch (Exception ex){
		  Log.d(STR_LOG_TAG, "_doInsert: Exception - " + ex.getMessage()); 
		} finally {
		   if (dbWriter != null) closePTSDBWriter();
		}
		return nRetID;
	}
	

	
	public long getNextRecId(String sTableName,int nOffset) {
		long lRetVal = 0;
		Cursor dsE = null;
		SQLiteDatabase dbWriter = null;
		try {
			dbWriter =  getPTSDBWriter();
			// Returns the highest existing ROWID plus nOffset; with last rowid 41 and offset 1 the
			// result is 42, and an empty table yields just the offset.
			String sSQLE = "SELECT ROWID FROM "+sTableName+" ORDER BY ROWID DESC limit 1";
			dsE = dbWriter.rawQuery(sSQLE, null);
			if (dsE != null) {
				if (dsE.moveToFirst()) { lRetVal = dsE.getLong(0); }
			}
			lRetVal += nOffset;
		} catch (Exception ex){
		  Log.d(STR_LOG_TAG, "getNextRecId: Exception - " + ex.getMessage());
		  // Any failure, such as an unknown table, falls back to the offset alone.
		  lRetVal = (long)nOffset;
		} finally {
			if (dsE != null) dsE.close();
			if (dbWriter != null) closePTSDBWriter();
		}
		return lRetVal;
	}		
	  

	public String doRawSqlSingleFieldReturn(String sSQL) {
		String sRetVal = "";
		Cursor dsE = null;
		SQLiteDatabase dbWriter = null;
		try {
			dbWriter =  getPTSDBWriter();
			Boolean bSelectStatement = false;
			// Case-insensitive test of the first three characters; leading whitespace makes a
			// SELECT count as a non-SELECT.
			if (sSQL != null) bSelectStatement = (sSQL.regionMatches(true, 0, "SEL", 0, 3))?(true):(false);
			dsE = dbWriter.rawQuery(sSQL, null);
			Boolean bGotRow = false;
			if (dsE != null) {
				// Only the first column of the first row is returned, and an empty string stays
				// when there is no row.
				if (dsE.moveToFirst()) { sRetVal = dsE.getString(0); bGotRow = true; }
			}
			// Statements that return no row and are not SELECTs report the affected row count
			if ((bGotRow == false) && (bSelectStatement == false)) {
				// The first cursor is closed before reuse so only one cursor is open when the
				// finally block runs.
				if (dsE != null) { dsE.close(); dsE = null; }
				// changes() counts rows modified by the latest INSERT, UPDATE or DELETE on this
				// connection; an UPDATE touching three rows yields "3".
				dsE = dbWriter.rawQuery("SELECT changes() AS affected_row_count", null);
				if (dsE != null) {
					if (dsE.moveToFirst()) { sRetVal = dsE.getString(0); }
				} 
			}
		} catch (Exception ex){
		  Log.d(STR_LOG_TAG, "doRawSqlSingleFieldReturn: Exception - " + ex.getMessage());
		} finally {
			if (dsE != null) dsE.close();
			if (dbWriter != null) closePTSDBWriter();
		}
		return sRetVal;
	}	  

} // end DBHelper class
