/*
 * Runs one pre-alarm definition on a timer and writes the resulting notices into the bulletin
 * table. The constructor loads the definition from prealarmdef and, depending on flag bits,
 * per-recipient conditions from prealarmto, then starts the thread. During work time, each pass of
 * run opens a connection and calls genDatas for the general level or for each non-empty tagged
 * level. genDatas evaluates each condition script with isOutput and formats the notice text. It
 * then inserts one bulletin row per key and recipient unless an identical row exists. The fields
 * m_hash, keyVector, con and warnLvl carry state between these calls.
 */
package brinonix;

import java.sql.Connection;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import melrarix.tac.Tac;
import melrarix.util.JDBC;
import melrarix.util.JdbcUpdateRecord;
import melrarix.util.Message;
import melrarix.util.Utilities;

class FetchWDataThread extends Thread {
	/**
	 * The no-argument constructor sets this true and never starts the thread. The two-argument
	 * constructor leaves it false, so run loops until stopRun.
	 */
	private boolean m_bExitThread;
	private int alarmIdx;
	private int timeGap;
	private String alarmName;
	/**
	 * Bit mask from prealarmdef.flags: 2 loads tag 1 rows into lidaoConds, 4 loads tag 2 rows into
	 * relaConds, and 8 loads tag 3 rows into specialConds.
	 */
	private int sendFlag;
	private String szCommConditon;
	private String szOutputFormat;
	/**
	 * Each of these arrays holds rows of {recipient bcodes, condition script}, where the bcodes
	 * are a comma-joined list or null. commConds is a single row that pairs no recipient with the
	 * general condition.
	 */
	private Object [][]commConds;
	private Object [][]lidaoConds;
	private Object [][]relaConds;
	private Object [][]specialConds;
	/**
	 * Opened and closed by run on each working pass and read by isOutput and genDatas; it stays
	 * null until the first working pass.
	 */
	private Connection con;
	int nCurDataType;

	public FetchWDataThread() {
		m_bExitThread = true;
	}

	public FetchWDataThread( int AlarmIdx, int TimeGap ) {
		setName( "FetchWDataThread" );
		alarmIdx = AlarmIdx;
		timeGap = TimeGap;
		// This local connection shadows the field and is closed before the constructor returns.
		Connection con = MServer.m_Server.getDefaultConnection(  );
		String sql = null;
		try {
			Object []tmpDatas = JDBC.sqlSelect2( con, "select alarmname,trigcond,alarmtext,flags from prealarmdef where alarmidx=" + AlarmIdx );
			if ( tmpDatas != null && tmpDatas.length > 0 ) {
				alarmName = tmpDatas[0] != null ? tmpDatas[0].toString(  ) : "";
				szCommConditon = Utilities.getAsString( tmpDatas[1] );
				szOutputFormat = Utilities.getAsString( tmpDatas[2] );
				Number n = (Number)tmpDatas[3];
				sendFlag = n.intValue(  );
				// The general condition becomes the single level-0 row without a recipient, so
				// genDatas(0) takes its recipients from the 收件人编码 variable.
				commConds = new Object[1][2];
				commConds[0][0] = null;
				commConds[0][1]= szCommConditon;
			}
			if ( ( sendFlag & 2 ) > 0 ) {
				sql = new StringBuffer( "select bcodelevl,alarmcond from prealarmto where alarmidx=" ).append( AlarmIdx ).append( " and tag=1" ).toString(  );
				lidaoConds = JDBC.sqlSelect3( con, sql );
				if ( lidaoConds != null ) {
					for ( int i = 0; i < lidaoConds.length; i ++ ) {
						// Column 0 first holds a bcode level. It is replaced by that level's
						// comma-joined bcodes, e.g. level 2 with bcodes 101 and 102 gives
						// "101,102", or by null when the level has none.
						int lvl = ((Number)lidaoConds[i][0]).intValue(  );
						sql = "select bcode from bcode where bcodelevl=" + lvl ;
						Object []subs = JDBC.sqlSelect2( con, sql ); 
						if ( subs != null && subs.length > 0 ) {
							lidaoConds[i][0] = null;
							for ( int m = 0; m < subs.length; m ++ ) {
								if ( m == 0 ) {
									lidaoConds[i][0] = subs[m].toString(  );
								}
								else {
									lidaoConds[i][0] = new StringBuffer( String.valueOf( lidaoConds[i][0] ) ).append( "," ).append( subs[m].toString(  ) ).toString(  );
								}
							}
						} 
						else {
							lidaoConds[i][0] = null;
						}
					}
				}		
			}
			if ( ( sendFlag & 4 ) > 0 ) {
				sql = new StringBuffer( "select busicode,alarmcond from prealarmto where alarmidx=" ).append( AlarmIdx ).append( " and tag=2" ).toString(  );
				relaConds = JDBC.sqlSelect3( con, sql );
				if ( relaConds != null ) {
					for ( int i = 0; i < relaConds.length; i ++ ) {
						// Here column 0 is a business code matched against bcode.wcode, and it is
						// replaced the same way.
						sql = "select bcode from bcode where wcode=" + relaConds[i][0];
						Object []subs = JDBC.sqlSelect2( con, sql );
						if ( subs != null && subs.length > 0 ) {
							relaConds[i][0] = null;
							for ( int m = 0; m < subs.length; m ++ ) {
								if ( m == 0 ) {
									relaConds[i][0] = subs[m].toString(  );
								}
								else {
									relaConds[i][0] = new StringBuffer( String.valueOf( relaConds[i][0] ) ).append( "," ).append( subs[m].toString(  ) ).toString(  );
								}
							}
						}
						else {
							relaConds[i][0] = null;
						}
					}
				}
			}
			if ( ( sendFlag & 8 ) > 0 ) {
				sql = new StringBuffer( "select bcode,alarmcond from prealarmto where alarmidx=" ).append( AlarmIdx ).append( " and tag=3" ).toString(  );
				specialConds = JDBC.sqlSelect3( con, sql );
			}
		}
		catch ( Exception ex ) {
			// On failure only the SQL being built is printed, null if the first query failed;
			// arrays already read stay set and the thread still starts.
			Message.out.println( sql );
		}
		if ( con != null ) {
			try {
				con.close(  );
			} catch( Exception E ) {
			}
		}
		// Started only after the condition arrays are loaded, so run sees them complete.
		start( );
	}

	//SQL字符串常量中的单引号转义
	private static String sqlText( Object value ) {
		// Example: O'Neil becomes O''Neil, and a null value becomes the text null.
		return String.valueOf( value ).replace( "'", "''" );
	}

	public void stopRun( ) {
		m_bExitThread = true;
		try {
			notify( );
		}
		catch ( Exception ex )
		{
		}
	}

	/**
	 * Each pass works only when the server reports work time, then sleeps timeGap seconds, e.g. 60
	 * gives 60000 ms.
	 */
	public synchronized void run( ) {
		while( !m_bExitThread ) {
			try {
				if ( ! MServer.m_Server.bWorkTime ) {
				}
				else {
					try {
						con = MServer.m_Server.getDefaultConnection(  );
						nCurDataType = MServer.m_Server.getDataType( MServer.m_Server.defaultActID );
						// When the server option is set, this alarm's earlier btype 0 notices,
						// matched by rtask equal to alarmName, are removed before new ones are
						// generated.
						if ( MServer.bEmptybeforeGenWarnData ) {
							try {
								JDBC.executeSqls( con, new StringBuffer( "delete from bulletin where btype=0 and rtask='" ).append( sqlText( alarmName ) ).append( "'" ).toString(  ) , null, null );
							}
							catch ( Exception ex ) {
							}
						}
						bParseGCondition = false;
						// With no tagged conditions, level 0 runs alone. Otherwise the non-empty
						// levels run in order 1, 2, 3, and the general condition serves only rows
						// without their own script.
						if ( ( lidaoConds == null || lidaoConds.length == 0 ) && ( relaConds == null || relaConds.length == 0 ) && ( specialConds == null || specialConds.length == 0 ) ) {
							genDatas( 0 );
						}
						else {
							if ( lidaoConds != null && lidaoConds.length > 0 ) {
								genDatas( 1 );
							}
							if ( relaConds != null && relaConds.length > 0 ) {
								genDatas( 2 );
							}
							if ( specialConds != null && specialConds.length > 0 ) {
								genDatas( 3 );
							}
						}
						m_hash.clear(  );
					} catch ( Exception E )
					{
					}
					if ( con != null ) {
						try {
							con.close(  );
						} catch( Exception E ) {
						}
					}
				}
				Thread.sleep( timeGap * 1000 );
			}
			catch ( InterruptedException ex )
			{
			}
		}
		m_hash.clear(  );
		keyVector.removeAllElements(  );
	}

	/**
	 * Keys are read as level.key..name, and every entry whose integer prefix before the first dot
	 * equals lvl is removed. A prefix that is not an integer throws NumberFormatException.
	 */
	public void clearLvlData( int lvl ) {
		Enumeration e = m_hash.keys(  );
    	while ( e.hasMoreElements(  ) ) {
    		String szKey = ( String ) e.nextElement(  );
    		int p = szKey.indexOf( '.' );
    		if ( p > 0 ) {
	    		String s = szKey.substring( 0, p );
	    		int curLvl = Integer.parseInt( s );
	    		if ( curLvl == lvl ) {
	    			m_hash.remove( szKey );
	    		}
    		}
    	}
	}

	/**
	 * Collects the distinct key parts of level lvl, e.g. 1.A01..amount and 1.A01..date add A01
	 * once; keys without .. are skipped.
	 */
	void LvlDataToVector( int lvl ) {
		keyVector.removeAllElements(  );
		int p1, m = 0;
		Enumeration e = m_hash.keys(  );
    	while ( e.hasMoreElements(  ) ) {
    		String szKey = ( String ) e.nextElement(  );
    		m ++;
    		int p = szKey.indexOf( '.' );
    		if ( p > 0 ) {
	    		String s = szKey.substring( 0, p );
	    		int curLvl = Integer.parseInt( s );
	    		if ( curLvl == lvl ) {
	    			p1 = szKey.indexOf( ".." );
	    			if ( p1 > 0 ) {
	    				szKey = szKey.substring( p + 1, p1 );
	    				if ( ! keyVector.contains( szKey ) ) {
		    				keyVector.addElement( szKey );
	    				}
	    			}
	    		}
    		}
    	}
	}

	/**
	 * Each level-lvl entry becomes a script global named by its part after .., e.g. 1.A01..amount
	 * defines amount; all keys of the level are set, not only the current one.
	 */
	public void setMacroFromHash( Tac tac, int lvl ) {
		Enumeration e = m_hash.keys(  );
    	while ( e.hasMoreElements(  ) ) {
    		String szKey = ( String ) e.nextElement(  );
    		int p = szKey.indexOf( '.' );
    		if ( p > 0 ) {
	    		String s = szKey.substring( 0, p );
	    		int curLvl = Integer.parseInt( s );
	    		if ( curLvl == lvl ) {
	    			s = szKey.substring( p + 1 );
	    			p = s.indexOf( ".." );
	    			if ( p > 0 ) {
	    				tac.addDefaultGlobalVar( s.substring( p + 2 ), m_hash.get( szKey ) );
	    			}
	    		}
    		}
    	}
	}

	/**
	 * Returns true only when the script parses, executes and yields Boolean true. Empty text, no
	 * connection, a non-Boolean result or an exception give false.
	 */
	public boolean isOutput( int lvl, String szTacText ) {
		if ( szTacText == null || szTacText.length(  ) == 0 ) {
			return false;
		}
		if ( con == null ) {
			return false;
		}
		// Clearing this level before the script runs means only entries added from here on remain
		// at lvl.
		clearLvlData( lvl );
		boolean bReturn = false;
		Tac tac = new Tac(  );
		try {
			MServer.setCurYmdToTac( tac );
			tac.addDefaultGlobalVar( "thisThread", this );

//define dbConnection
			tac.addDefaultGlobalVar( "数据库连接", con );
//define dataType
			tac.defineMacro( "数据库类型", nCurDataType );

//define 预警级次
			tac.defineMacro( "预警级次", lvl );
			
			if ( tac.yaccParse( szTacText ) ) {
				if ( tac.execute(  ) ) {
					Object value = tac.getExprValue(  );
					if ( value != null && ( value instanceof Boolean ) ) {
						bReturn = ( ( Boolean) value ).booleanValue(  );
					}
				}
				tac.close(  );
				return bReturn;
			}
		} catch ( Exception ex ) {
			ex.printStackTrace( Message.out );
			return bReturn;
		}
		return false;
	}

	public void genDatas( int lvl ) {
		warnLvl = lvl;
		Object [][]temp = null;
		if ( lvl == 0 ) {
			temp = commConds;
		}
		else if ( lvl == 1 ) {
			temp = lidaoConds;
		}
		else if ( lvl == 2 ) {
			temp = relaConds;
		}
		else if ( lvl == 3 ) {
			temp = specialConds;
		}
		JdbcUpdateRecord updateRecord = new JdbcUpdateRecord( con, "bulletin" );
		Hashtable data = new Hashtable(  );
		String sql;
		if ( temp == null ) { //没有预警条件
			return;
		}
		
		try {
		// The loop runs one step past the last row; that step closes updateRecord and returns.
		for ( int i = 0; i <= temp.length; i ++ ) {
			if ( i == temp.length ) {
				updateRecord.close(  );
				return;
			}
			boolean bOutput = false;

/* 第一步 解析 预警表达式 */
			String szTacText = Utilities.getAsString( temp[i][1] );
			// A row without its own script uses the general condition at level 0, but only the
			// first such row in a pass; later ones stay unselected because bParseGCondition is
			// then true.
			if ( szTacText ==  null ) {
				if ( ! bParseGCondition ) {
					warnLvl = 0;
					bOutput = isOutput( 0, szCommConditon );
					bParseGCondition = true;
				}
			}
			else {
				if ( isOutput( warnLvl, szTacText ) ) {
					bOutput = true;
				}
			}
			if ( ! bOutput ) {
				continue;
			}
			
/* 第二步 解析 预警内容、接受人、发件人 */			
			int x = 0;
			// Each distinct key of this level yields notices, and the key is published through
			// MServer.setKeyValue before the output script runs.
			LvlDataToVector( warnLvl );
			for ( ; x < keyVector.size(  ); x ++ ) {
				Tac tac = null;
				String text = null;
				Object keyVal = keyVector.elementAt( x );
				MServer.setKeyValue( this, keyVal );
				if ( szOutputFormat != null && szOutputFormat.length(  ) > 0 ) {
					tac = new Tac(  );
					tac.addDefaultGlobalVar( "数据库连接", con );
					tac.defineMacro( "数据库类型", nCurDataType );
					tac.defineMacro( "预警级次", warnLvl );
					setMacroFromHash( tac, warnLvl );
					if ( tac.yaccParse( szOutputFormat ) ) {
						if ( tac.execute(  ) ) {
							Object exprValue = tac.getExprValue(  );
							text = exprValue != null ? exprValue.toString(  ) : null;
							tac.close(  );
						}
					}
					else {
						tac.close(  );
					}
					if ( text != null ) {
						// Empty, missing or * recipients fall back to 收件人编码. Codes are split on
						// commas, e.g. "101,102" gives two rows.
						String szReceiptBCode = temp[i][0] != null ? temp[i][0].toString(  ) : null;
						if ( szReceiptBCode == null || szReceiptBCode.length(  ) == 0 || szReceiptBCode.equals( "*" ) ) {
							Object oTemp = MServer.getVar( this, "收件人编码" );
							szReceiptBCode = oTemp != null ? oTemp.toString(  ) : null;
						}
						String [] subRBcods = szReceiptBCode != null ? Utilities.splitString( szReceiptBCode, ',' ) : null;
						if ( subRBcods != null )
						{
							for ( int m = 0; m < subRBcods.length; m ++ ) {
								data.clear(  );
								
								Object themeOb = MServer.getVar( this, "主题" );
								Object sendBcodeOb = MServer.getVar( this, "发件人编码" );
								// Because a missing sender becomes a single space, only a missing
								// title, theme or keyword skips this recipient.
								if ( sendBcodeOb == null ) {
									sendBcodeOb = " ";
								}
								Object sendKWord = MServer.getVar( this, "公告关键字" );
								Object titleOb = MServer.getVar( this, "标题" );
								if ( titleOb == null || themeOb == null || sendBcodeOb == null || sendKWord == null ) {
									continue;
								}
																
								// A row is inserted only when no row matches theme, recipient,
								// sender, keyword, title and rtask, so repeated passes don't
								// duplicate notices.
								sql = new StringBuffer( "select count(*) from bulletin where theme='" ).append( sqlText( themeOb.toString(  ) ) ).
									append( "' and receiptbcode='").
								append( sqlText( subRBcods[m] ) ).
								append( "'" ).
								toString(  );
								sql = new StringBuffer( sql ).
								append( String.valueOf( new StringBuffer( " and postbcode='" ).
														append( sqlText( sendBcodeOb ) ).
														append( "' and kword='" ).
														append( sqlText( sendKWord ) ).
														append( "' and title='" ).
														append( sqlText( titleOb ) ).
														append( "'" ) ) ).toString(  );

								// rtask defaults to alarmName, which is the value the pre-pass
								// delete matches.
								Object value = MServer.getVar( this, "任务标识" );
								if ( value == null ) {
									value = alarmName;
								}
								sql = new StringBuffer( sql ).
								append( String.valueOf( new StringBuffer( " and rtask='" ).
														append( sqlText( value ) ).
														append( "'" ) ) ).toString(  );
								data.put( "rtask", value );
								if ( MServer.m_Server.isDebug ) {
									Message.out.println( sql );
								}
								if ( JDBC.sqlSelectInt( con, sql ) <= 0 ) {
									data.put( "title", titleOb );
									data.put( "theme", themeOb );
									data.put( "postbcode", sendBcodeOb );
									data.put( "kword", sendKWord );
									data.put( "receiptbcode", subRBcods[m] );
									data.put( "s_tatus", "待发" );
									data.put( "btype", new Short( ( short )0 ) );
									value = MServer.getVar( this, "标志" );
									if ( value != null )
									{
										data.put( "flags", value );
									}
									else
									{
										data.put( "flags", new Short( ( short ) 0 ) );
									}
									// By default the post date is now and the row stays valid 30
									// days. getTime returns a new Date, so the later add leaves
									// the stored post date unchanged.
									Calendar nowCal = Calendar.getInstance( );
									value = MServer.getVar( this, "发件日期" );
									if ( value != null )
									{
										data.put( "postdate", value );
									}
									else
									{
										data.put( "postdate", nowCal.getTime(  ) );
									}
									value = MServer.getVar( this, "有效期" );
									if ( value != null )
									{
										data.put( "validdate", value );
									}
									else
									{
										nowCal.add( Calendar.DATE, 30 );
										data.put( "validdate", nowCal.getTime(  ) );
									}
									data.put( "contenttext", text );
									// The new idx is one above the current maximum, e.g. max 41
									// gives 42.
									int maxIdx = 1 + JDBC.sqlSelectInt( con, maxIdxSql );
									data.put( "idx", new Integer( maxIdx ) );
									updateRecord.updateRecord( data );
								}
							}
						}
					}
				}
				else {
					Object noticeValue = MServer.getVar( this, "公告内容" );
					text = noticeValue != null ? noticeValue.toString(  ) : null;
				}
			}	
		}
		}
		catch ( Exception ex ) {
		}

		
	}

	static String maxIdxSql = "select max(idx) from bulletin";
	/**
	 * Reset by run each pass and set by genDatas, so the general condition is evaluated at most
	 * once per pass.
	 */
	boolean bParseGCondition; //是否解析通用预警条件
	
	/**
	 * Keyed as level.key..name, read by the level helpers and emptied after every pass.
	 */
	public Hashtable m_hash = new Hashtable(  );
	public Object keyValue;
	
	private Vector keyVector = new Vector();
	public int warnLvl;
}
