package melrarix.tac;

import java.io.IOException;
import java.io.StringReader;
import java.util.Dictionary;
import java.util.Hashtable;
import java.util.Vector;

import melrarix.yacc.LexIdentifier;
import melrarix.yacc.LexKeyWord;
import melrarix.yacc.LexPunctuator;
import melrarix.yacc.Yacc;

public class TacYacc extends melrarix.yacc.Yacc {
	final LexKeyWord this_lexKeyWords[] = { new LexKeyWord("new",
			tkNew), new LexKeyWord("end", tkEnd),
			new LexKeyWord("if", tkIf), new LexKeyWord("then", tkThen),
			new LexKeyWord("else", tkElse), new LexKeyWord("elif", tkElif),
			new LexKeyWord("for", tkFor), new LexKeyWord("to", tkTo, 1),
			new LexKeyWord("downto", tkTo, -1), new LexKeyWord("loop", tkLoop),
			new LexKeyWord("while", tkWhile),
			new LexKeyWord("break", tkBreak),
			new LexKeyWord("continue", tkContinue), new LexKeyWord("proc", tkProc),
			new LexKeyWord("return", tkReturn),
			new LexKeyWord("制凭证", tkPrepareVoucher, 1),
			new LexKeyWord("借", tkDC, 1),
			new LexKeyWord("贷", tkDC, 2),
			new LexKeyWord("分录", tkPrepareVouItem),
			new LexKeyWord("转", tkPrepareVouItem, -2),
			new LexKeyWord("正", tkPN, 0x10),
			new LexKeyWord("负", tkPN, 0x20),
			new LexKeyWord("and", 266), new LexKeyWord("or", 265),
			new LexKeyWord("not", '!'), new LexKeyWord("bitand", tkBitAnd),
			new LexKeyWord("bitor", tkBitOr), new LexKeyWord("bitxor", tkBitXor),
			new LexKeyWord("get$", tkGet),
			new LexKeyWord("set$", tkSet), new LexKeyWord("try", tkTry),
			new LexKeyWord("catch", tkCatch),
			new LexKeyWord("finally", tkFinally),
			new LexKeyWord("throw", tkThrow), new LexKeyWord("void", tkJavaPrimaryType, 0),
			new LexKeyWord("int", tkJavaPrimaryType, 1), new LexKeyWord("byte", tkJavaPrimaryType, 2),
			new LexKeyWord("char", tkJavaPrimaryType, 3), new LexKeyWord("short", tkJavaPrimaryType, 4),
			new LexKeyWord("long", tkJavaPrimaryType, 5),
			new LexKeyWord("boolean", tkJavaPrimaryType, 6),
			new LexKeyWord("float", tkJavaPrimaryType, 7), new LexKeyWord("double", tkJavaPrimaryType, 8),
			new LexKeyWord("var", tkVar),
			new LexKeyWord("_$text$_", tkText, 0) };
	private final Class javaPrimaryType[];
	private final byte byteZero[] = { 0 };
	private final byte byteOne[] = { 1 };
	private Dictionary rwNames[];
	Tac tac;
	String text;
	int tacConstantIndex;

	/**
	 * Code of an expression under construction. jTrueLink and jFalseLink are
	 * offsets of the operands of open conditional jumps, chained through their
	 * relative addresses and patched once the jump targets are known.
	 */
	class Expr {
		String id;
		byte getExpr[];
		byte setExpr[];
		int jTrueLink;
		int jFalseLink;

		// Resolves the pending identifier; argCount >= 0 turns it into a call with that many arguments
		void addId(String nextId, int argCount) throws Yacc.YaccErrorException {
			if (id != null) {
				if (getExpr != null) {
					int nameIndex = addConstantValue(id);
					if (argCount >= 0) {
						getExpr = mergeCode2(getExpr, genCodeBHB((byte) 37, nameIndex, (byte) argCount));
					} else {
						byte target[] = getExpr;
						getExpr = mergeCode2(target, genCodeBH((byte) 11, nameIndex));
						setExpr = mergeCode2(target, genCodeBH((byte) 12, nameIndex));
					}
				} else if (nextId != null) {
					if (id.equals("this")) {
						getExpr = genCodeBH((byte) 1, tacConstantIndex);
					} else if (findRwNames(id)) {
						getExpr = genCodeBBH((byte) 7, (byte) rwTag, rwIdIndex);
					} else {
						int localIndex;
						if ((localIndex = indexLocalVar(id)) != 0) {
							getExpr = genCodeBH((byte) 3, localIndex);
						} else {
							int globalIndex;
							if ((globalIndex = addGlobalVar(id, false)) < 0) {
								// not a variable: keep collecting a qualified Java name
								id = (new StringBuffer(String.valueOf(id))).append('.').append(nextId).toString();
								return;
							}
							getExpr = genCodeBH((byte) 2, globalIndex);
						}
					}
				} else if (argCount >= 0) {
					if (id.indexOf('.') < 0) {
						int nameIndex = addConstantValue(id);
						getExpr = mergeCode2(genCodeBH((byte) 1, tacConstantIndex),
								genCodeBHB((byte) 37, nameIndex, (byte) argCount));
					} else {
						getExpr = parseStaticCall(id, argCount)[0];
					}
				} else if (id.indexOf('.') < 0) {
					if (id.equals("this")) {
						getExpr = genCodeBH((byte) 1, tacConstantIndex);
						setExpr = null;
					} else if (findRwNames(id)) {
						getExpr = genCodeBBH((byte) 7, (byte) rwTag, rwIdIndex);
						setExpr = genCodeBBH((byte) 8, (byte) rwTag, rwIdIndex);
					} else {
						int localIndex = indexLocalVar(id);
						if (localIndex == 0) {
							int globalIndex = addGlobalVar(id, false);
							if (globalIndex < 0) {
								addLocalVar(id, true);
								localIndex = indexLocalVar(id);
							}
						}
						if (localIndex != 0) {
							getExpr = genCodeBH((byte) 3, localIndex);
							setExpr = genCodeBH((byte) 5, localIndex);
						} else {
							int globalIndex = addGlobalVar(id, true);
							getExpr = genCodeBH((byte) 2, globalIndex);
							setExpr = genCodeBH((byte) 4, globalIndex);
						}
					}
				} else {
					byte staticCode[][] = parseStaticCall(id, -1);
					getExpr = staticCode[0];
					setExpr = staticCode[1];
				}
			}
			id = nextId;
		}

		byte[] getGetExpr() throws Yacc.YaccErrorException {
			if (id != null)
				addId(null, -1);
			removeBoolLink();
			return getExpr;
		}

		byte[] getGetExpr(boolean resolveBool) throws Yacc.YaccErrorException {
			if (id != null)
				addId(null, -1);
			if (resolveBool)
				removeBoolLink();
			return getExpr;
		}

		byte[] getSetExpr() throws Yacc.YaccErrorException {
			if (id != null)
				addId(null, -1);
			return setExpr;
		}

		Expr toGetExpr(boolean resolveBool) throws Yacc.YaccErrorException {
			getGetExpr(resolveBool);
			return this;
		}

		void genAndExpr(Expr left, Expr right) throws Yacc.YaccErrorException {
			byte leftCode[] = left.getGetExpr(false);
			byte rightCode[] = right.getGetExpr(false);
			byte jump[] = null;
			int offset = 0;
			if (left.jFalseLink != 0)
				offset = left.jFalseLink - (leftCode.length + 1);
			jump = genCodeBH((byte) 18, offset);
			jFalseLink = leftCode.length + 1;
			int jumpLength = jump.length;
			if (right.jFalseLink != 0) {
				int end = linkEndAt(rightCode, right.jFalseLink);
				putShort(rightCode, end, jFalseLink - (leftCode.length + jumpLength + end));
				jFalseLink = leftCode.length + jumpLength + right.jFalseLink;
			}
			if (left.jTrueLink != 0)
				backWriteAddrLink(leftCode, left.jTrueLink, leftCode.length + jumpLength);
			if (right.jTrueLink != 0)
				jTrueLink = leftCode.length + jumpLength + right.jTrueLink;
			else
				jTrueLink = 0;
			getExpr = mergeCode3(leftCode, jump, rightCode);
		}

		void genOrExpr(Expr left, Expr right) throws Yacc.YaccErrorException {
			byte leftCode[] = left.getGetExpr(false);
			byte rightCode[] = right.getGetExpr(false);
			byte jump[] = null;
			int offset = 0;
			if (left.jTrueLink != 0)
				offset = left.jTrueLink - (leftCode.length + 1);
			jump = genCodeBH((byte) 17, offset);
			jTrueLink = leftCode.length + 1;
			int jumpLength = jump.length;
			if (right.jTrueLink != 0) {
				int end = linkEndAt(rightCode, right.jTrueLink);
				putShort(rightCode, end, jTrueLink - (leftCode.length + jumpLength + end));
				jTrueLink = leftCode.length + jumpLength + right.jTrueLink;
			}
			if (left.jFalseLink != 0)
				backWriteAddrLink(leftCode, left.jFalseLink, leftCode.length + jumpLength);
			if (right.jFalseLink != 0)
				jFalseLink = leftCode.length + jumpLength + right.jFalseLink;
			else
				jFalseLink = 0;
			getExpr = mergeCode3(leftCode, jump, rightCode);
		}

		boolean isBooleanExpr() {
			if (jTrueLink == 0 && jFalseLink == 0)
				return false;
			else
				return true;
		}

		// Turns open true/false jumps into loading a Boolean value
		void removeBoolLink() throws Yacc.YaccErrorException {
			if (jTrueLink == 0 && jFalseLink == 0)
				return;
			byte loadFalse[] = null;
			byte loadTrue[] = null;
			if (jTrueLink != 0)
				loadTrue = genCodeBH((byte) 1, addConstantValue(Boolean.TRUE));
			if (jFalseLink != 0)
				loadFalse = genCodeBH((byte) 1, addConstantValue(Boolean.FALSE));
			byte tail[];
			if (jFalseLink != 0 && jTrueLink != 0)
				tail = mergeCode3(loadFalse, genCodeBH((byte) 16, 3 + loadTrue.length), loadTrue);
			else
				tail = mergeCode2(loadFalse, loadTrue);
			if (jFalseLink != 0)
				backWriteAddrLink(getExpr, jFalseLink, getExpr.length + 3);
			if (jTrueLink != 0)
				backWriteAddrLink(getExpr, jTrueLink,
						getExpr.length + 3 + (loadFalse != null ? loadFalse.length + 3 : 0));
			getExpr = mergeCode3(getExpr, genCodeBH((byte) 16, 3 + tail.length), tail);
			jFalseLink = 0;
			jTrueLink = 0;
		}

		void removeTrueLink() throws Yacc.YaccErrorException {
			if (id != null)
				addId(null, -1);
			int offset = 0;
			if (jFalseLink != 0)
				offset = jFalseLink - (getExpr.length + 1);
			byte jump[] = genCodeBH((byte) 18, offset);
			jFalseLink = getExpr.length + 1;
			if (jTrueLink != 0) {
				backWriteAddrLink(getExpr, jTrueLink, 3 + getExpr.length);
				jTrueLink = 0;
			}
			getExpr = mergeCode2(getExpr, jump);
		}

		void removeBoolLink(int trueOffset, int falseOffset) throws Yacc.YaccErrorException {
			if (id != null)
				addId(null, -1);
			byte jumps[];
			if (trueOffset > 0 && falseOffset > 0) {
				falseOffset += 6;
				trueOffset += 6;
				jumps = mergeCode2(genCodeBH((byte) 18, falseOffset), genCodeBH((byte) 16, trueOffset - 3));
			} else if (falseOffset > 0) {
				falseOffset += 3;
				trueOffset += 3;
				jumps = genCodeBH((byte) 18, falseOffset);
			} else {
				falseOffset += 3;
				trueOffset += 3;
				jumps = genCodeBH((byte) 17, trueOffset);
			}
			if (jFalseLink != 0) {
				backWriteAddrLink(getExpr, jFalseLink, falseOffset + getExpr.length);
				jFalseLink = 0;
			}
			if (jTrueLink != 0) {
				backWriteAddrLink(getExpr, jTrueLink, trueOffset + getExpr.length);
				jTrueLink = 0;
			}
			getExpr = mergeCode2(getExpr, jumps);
		}

		Expr() {
		}

		Expr(String value) {
			getExpr = genCodeBH((byte) 1, addConstantValue(value));
		}

		Expr(Integer value) {
			getExpr = genCodeBH((byte) 1, addConstantValue(value));
		}

		Expr(Double value) {
			getExpr = genCodeBH((byte) 1, addConstantValue(value));
		}

		Expr(Boolean value) {
			getExpr = genCodeBH((byte) 1, addConstantValue(value));
		}

		Expr(Character value) {
			getExpr = genCodeBH((byte) 1, addConstantValue(value));
		}

		Expr(byte code[]) {
			getExpr = code;
		}

		Expr(byte code[], byte storeCode[]) {
			getExpr = code;
			setExpr = storeCode;
		}
	}

	TacYacc(Dictionary dictionaries[], Tac owner) {
		endToken = new LexPunctuator(tkEndStatement);
		javaPrimaryType = (new Class[] { java.lang.Void.TYPE, java.lang.Integer.TYPE,
				java.lang.Byte.TYPE, java.lang.Character.TYPE,
				java.lang.Short.TYPE, java.lang.Long.TYPE, java.lang.Boolean.TYPE,
				java.lang.Float.TYPE, java.lang.Double.TYPE });
		constantValue = new Vector();
		globalVar = new Vector();
		tacCode = new byte[256];
		stmtType = new byte[64];
		jBlockHeadJmp = new int[64];
		jBlockEndLink = new int[64];
		jBlockHeadAddr = new int[64];
		jLoopVarLoad = new byte[64][][];
		forTo = new int[64];
		opcodeExitProc = (new byte[] { 27 });
		tacEnterPoint = -1;
		setLexKeyWord(this_lexKeyWords);
		rwNames = dictionaries;
		tac = owner;
		constantValue.addElement(null);
		tacConstantIndex = addConstantValue(owner);
	}

	private static void incShortCount(byte count[]) {
		count[1] = (byte) (count[1] + 1);
		if (count[1] == 0)
			count[0] = (byte) (count[0] + 1);
	}

	public void updaterInputStream(String s) {
		setInputStream(new StringReader(s));
		getLexTokenizer().setAcodePrefix(true);
	}

	public int yyparse() throws IOException, Yacc.YaccErrorException {
		if (lexTokenizer != null)
			lexTokenizer.endToken = endToken;
		int i = sizeCode;
		sizeCodeForIfThenExpr = 0;
		return super.yyparse();
	}

	int addConstantValue(Object value) {
		if (value == null)
			return 0;
		int i = constantValue.size();
		for (int j = 1; j < i; j++)
			if (constantValue.elementAt(j).equals(value))
				return j;

		constantValue.addElement(value);
		return i;
	}

	byte[] genLoadConstant(Object value) {
		return genCodeBH((byte) 1, addConstantValue(value));
	}

	byte[] genAssignTacField(String s, Object value) {
		int i = addConstantValue(s);
		return mergeCode3(genCodeBH((byte) 1,
				addConstantValue(value)),
				genCodeBH((byte) 1, tacConstantIndex),
				genCodeBH((byte) 12, i));
	}

	boolean findRwNames(String s) {
		if (rwNames != null) {
			for (int i = 0; i < rwNames.length; i++) {
				Object value = rwNames[i].get(s);
				if (value != null) {
					rwTag = i;
					rwIdIndex = addConstantValue(value);
					return true;
				}
			}

			return false;
		} else {
			return false;
		}
	}

	int addGlobalVar(String s, boolean create) {
		int i = globalVar.size();
		int k;
		for (k = 0; k < i; k++)
			if (globalVar.elementAt(k).equals(s))
				return k;

		if (create) {
			globalVar.addElement(s);
			return k;
		} else {
			return -1;
		}
	}

	int addLocalVar(String s, boolean create) {
		if (localVar == null)
			return -1;
		int i = localVar.size();
		int k;
		for (k = 0; k < i; k++)
			if (localVar.elementAt(k).equals(s))
				return k;

		if (create) {
			localVar.addElement(s);
			return k;
		} else {
			return -1;
		}
	}

	// Parameters get negative slots, local variables positive ones; 0 means not found
	int indexLocalVar(String s) {
		if (procParamName != null) {
			int i = procParamName.length;
			for (int i1 = 0; i1 < i; i1++)
				if (procParamName[i1].equals(s))
					return (i1 - (i - 1)) - 2;

		}
		if (localVar != null) {
			int j = localVar.size();
			int k;
			for (k = 0; k < j; k++)
				if (localVar.elementAt(k).equals(s))
					return k + 1;

		}
		return 0;
	}

	static byte[] genCode1(byte op) {
		byte code[] = new byte[1];
		code[0] = op;
		return code;
	}

	static byte[] genCode2(byte op, byte b1) {
		byte code[] = new byte[2];
		code[0] = op;
		code[1] = b1;
		return code;
	}

	static byte[] genCode3(byte op, byte b1, byte b2) {
		byte code[] = new byte[3];
		code[0] = op;
		code[1] = b1;
		code[2] = b2;
		return code;
	}

	static byte[] genCode4(byte op, byte b1, byte b2, byte b3) {
		byte code[] = new byte[4];
		code[0] = op;
		code[1] = b1;
		code[2] = b2;
		code[3] = b3;
		return code;
	}

	static byte[] genCode5(byte op, byte b1, byte b2, byte b3, byte b4) {
		byte code[] = new byte[5];
		code[0] = op;
		code[1] = b1;
		code[2] = b2;
		code[3] = b3;
		code[4] = b4;
		return code;
	}

	static byte[] genCodeBH(byte op, int i) {
		return genCode3(op, (byte) (i >> 8), (byte) i);
	}

	static byte[] genCodeBHH(byte op, int i, int j) {
		return genCode5(op, (byte) (i >> 8), (byte) i,
				(byte) (j >> 8), (byte) j);
	}

	static byte[] genCodeBHB(byte op, int i, byte b) {
		return genCode4(op, (byte) (i >> 8), (byte) i, b);
	}

	static byte[] genCodeBBH(byte op, byte b, int i) {
		return genCode4(op, b, (byte) (i >> 8), (byte) i);
	}

	static byte[] genCodeBBBH(byte op, byte b1, byte b2, int i) {
		return genCode5(op, b1, b2, (byte) (i >> 8), (byte) i);
	}

	static byte[] mergeCode(byte parts[][]) {
		int i = 0;
		for (int i1 = 0; i1 < parts.length; i1++)
			if (parts[i1] != null)
				i += parts[i1].length;

		byte merged[] = new byte[i];
		int j = 0;
		for (int j1 = 0; j1 < parts.length; j1++)
			if (parts[j1] != null) {
				System.arraycopy(parts[j1], 0, merged, j, parts[j1].length);
				j += parts[j1].length;
			}

		return merged;
	}

	static byte[] mergeCode2(byte first[], byte second[]) {
		byte parts[][] = new byte[2][];
		parts[0] = first;
		parts[1] = second;
		return mergeCode(parts);
	}

	static byte[] mergeCode3(byte first[], byte second[], byte third[]) {
		byte parts[][] = new byte[3][];
		parts[0] = first;
		parts[1] = second;
		parts[2] = third;
		return mergeCode(parts);
	}

	static byte[] mergeCode4(byte first[], byte second[], byte third[], byte fourth[]) {
		byte parts[][] = new byte[4][];
		parts[0] = first;
		parts[1] = second;
		parts[2] = third;
		parts[3] = fourth;
		return mergeCode(parts);
	}

	public final int getSizeCode() {
		return sizeCode;
	}

	public void appendCode(byte code[]) {
		int i = code.length;
		if (sizeCode + i > tacCode.length) {
			byte grown[] = new byte[sizeCode + i + 256];
			if (sizeCode > 0)
				System.arraycopy(tacCode, 0, grown, 0, sizeCode);
			tacCode = grown;
		}
		System.arraycopy(code, 0, tacCode, sizeCode, i);
		sizeCode += i;
	}

	void backWriteCode(short value, int i) {
		tacCode[i] = (byte) (value >> 8);
		tacCode[i + 1] = (byte) value;
	}

	public byte[] getTacCode() {
		byte code[] = new byte[sizeCode];
		System.arraycopy(tacCode, 0, code, 0, sizeCode);
		return code;
	}

	public String[] getGlobalVarName() {
		int i = globalVar.size();
		String names[] = new String[i];
		globalVar.copyInto(names);
		return names;
	}

	public Dictionary getTacInto() {
		return tacInfo;
	}

	public void putTacInfo(String s, Object value) {
		if (value == null) {
			if (tacInfo != null)
				tacInfo.remove(s);
			return;
		}
		if (tacInfo == null)
			tacInfo = new Hashtable();
		tacInfo.put(s, value);
	}

	public Object[] getConstantValue() {
		Object values[] = new Object[constantValue.size()];
		constantValue.copyInto(values);
		return values;
	}

	// Walks a chain of jump operands and points each of them at target
	static void backWriteAddrLink(byte code[], int i, int target) {
		do {
			if (i <= 0)
				break;
			short next = (short) (code[i] << 8 & 0xff00 | code[i + 1] & 0xff);
			int k = target - (i - 1);
			code[i] = (byte) (k >> 8);
			code[i + 1] = (byte) k;
			if (next == 0)
				break;
			i += next;
		} while (true);
	}

	static int linkEndAt(byte code[], int i) {
		do {
			if (i <= 0)
				break;
			short next = (short) (code[i] << 8 & 0xff00 | code[i + 1] & 0xff);
			if (next == 0)
				return i;
			i += next;
		} while (true);
		return 0;
	}

	void backWriteAddrLink(int i, int j) {
		backWriteAddrLink(tacCode, i, j);
	}

	byte[] endBlock(int i, String s, boolean jumpBack) throws Yacc.YaccErrorException {
		return endBlock(i, s, jumpBack, 0);
	}

	byte[] endBlock(int i, String s, boolean jumpBack, int j) throws Yacc.YaccErrorException {
		byte jumpCode[] = null;
		if (pStmpStk <= 0 || stmtType[pStmpStk - 1] != i)
			yyerror((new StringBuffer("Missing ")).append(s).append(" statement.")
					.toString());
		if (jumpBack)
			jumpCode = genCodeBH((byte) 16, jBlockHeadAddr[pStmpStk - 1]
					- sizeCode - j);
		backWriteAddrLink(jBlockEndLink[pStmpStk - 1], sizeCode
				+ (jumpBack ? 3 : 0) + j);
		pStmpStk--;
		return jumpCode;
	}

	public void checkBlockStatmentMatch() throws Yacc.YaccErrorException {
		if (pStmpStk > 0)
			yyerror("有不匹配的if语句或循环语句");
	}

	byte[] genJmpBlockEnd() {
		return genJmpBlockEnd(pStmpStk - 1);
	}

	byte[] genJmpBlockEnd(int i) {
		int j = 0;
		if (jBlockEndLink[i] != 0)
			j = jBlockEndLink[i] - (sizeCode + 1 + sizeCodeForIfThenExpr);
		jBlockEndLink[i] = sizeCode + 1 + sizeCodeForIfThenExpr;
		return genCodeBH((byte) 16, j);
	}

	int nearLoopStatment() {
		int i;
		for (i = pStmpStk - 1; i >= 0
				&& (stmtType[i] < 2 || stmtType[i] > 4); i--)
			;
		return i;
	}

	boolean checkInLoopStatment() throws Yacc.YaccErrorException {
		int i = nearLoopStatment();
		if (i < 0)
			yyerror("this statement must occured in loop/for/while block.");
		if (i >= 0)
			return true;
		else
			return false;
	}

	private static void addShort(byte code[], int i, int j) {
		int k = (code[i + 1] & 0xff) + (j & 0xff);
		code[i + 1] = (byte) k;
		code[i] = (byte) (code[i] + (j >> 8) + (k >> 8));
	}

	private static void putShort(byte code[], int i, int j) {
		code[i + 1] = (byte) j;
		code[i] = (byte) (j >> 8);
	}

	byte[] genInvokeMethod(String s, byte target[], byte args[][]) {
		if (target == null)
			target = genCodeBH((byte) 1, tacConstantIndex);
		int i = addConstantValue(s);
		int j = args != null ? args.length : 0;
		byte invoke[] = genCodeBHB((byte) 37, i, (byte) j);
		int k = 0;
		for (int l = 0; l < j; l++)
			k += args[l].length;

		byte code[] = new byte[k + target.length + invoke.length];
		int i1 = 0;
		for (int j1 = 0; j1 < j; j1++) {
			System.arraycopy(args[j1], 0, code, i1, args[j1].length);
			i1 += args[j1].length;
		}

		System.arraycopy(target, 0, code, i1, target.length);
		int k1 = i1 + target.length;
		System.arraycopy(invoke, 0, code, k1, invoke.length);
		return code;
	}

	byte[][] parseStaticCall(String s, int i) throws Yacc.YaccErrorException {
		int j = 0;
		Class javaClass = null;
		do {
			j = s.indexOf('.', j + 1);
			if (j < 0)
				break;
			try {
				javaClass = Class.forName(s.substring(0, j));
				break;
			} catch (Exception e) {
			}
		} while (true);
		if (javaClass == null) {
			yyerror("无效的Java成员调用");
			return null;
		}
		int k = addConstantValue(javaClass);
		byte ownerCode[] = null;
		int l;
		do {
			l = j;
			j = s.indexOf('.', j + 1);
			if (j < l + 1)
				break;
			int j1 = addConstantValue(s.substring(l + 1, j));
			if (ownerCode == null)
				ownerCode = genCodeBHH((byte) 13, k, j1);
			else
				ownerCode = mergeCode2(ownerCode, genCodeBH((byte) 11, j1));
		} while (true);
		int i1 = addConstantValue(s.substring(l + 1));
		byte getCode[] = null;
		byte setCode[] = null;
		if (ownerCode == null) {
			if (i < 0) {
				getCode = genCodeBHH((byte) 13, k, i1);
				setCode = genCodeBHH((byte) 14, k, i1);
			} else {
				getCode = (new byte[] {
						38,
						(byte) (k >> 8),
						(byte) k,
						(byte) (i1 >> 8),
						(byte) i1, (byte) i });
			}
		} else if (i < 0) {
			getCode = mergeCode2(ownerCode, genCodeBH((byte) 11,
					i1));
			setCode = mergeCode2(ownerCode, genCodeBH((byte) 12,
					i1));
		} else {
			getCode = mergeCode2(ownerCode, genCodeBHB((byte) 37,
					i1, (byte) i));
		}
		return (new byte[][] { getCode, setCode });
	}

	Expr genNewObjectExpr(String s, byte argList[], boolean isArray) throws Yacc.YaccErrorException {
		Class javaClass;
		try {
			javaClass = Class.forName(s);
		} catch (ClassNotFoundException e) {
			throw new Yacc.YaccErrorException((new StringBuffer(
					"无效Java类名:")).append(s).toString());
		}
		return genNewObjectExpr(javaClass, argList, isArray);
	}

	// argList holds the argument count in its first byte, followed by the argument code
	Expr genNewObjectExpr(Class javaClass, byte argList[], boolean isArray) throws Yacc.YaccErrorException {
		int i = addConstantValue(javaClass);
		int j = 0;
		byte args[] = null;
		byte header[] = null;
		if (argList != null) {
			args = new byte[argList.length - 1];
			System.arraycopy(argList, 1, args, 0, args.length);
			j += argList[0];
		}
		header = (new byte[] {
				(byte) (isArray ? 40 : 39),
				(byte) (i >> 8),
				(byte) i, (byte) j });
		return new Expr(mergeCode2(args, header));
	}

	void assertNotBooleanExpr(Expr expr) throws Yacc.YaccErrorException {
		if (expr.isBooleanExpr())
			yyerror("unexpected boolean expresion.");
	}

	Expr binaryOp(int i, Expr left, Expr right) throws Yacc.YaccErrorException {
		return new Expr(mergeCode3(left.getGetExpr(), right
				.getGetExpr(), new byte[] { (byte) i }));
	}

	Expr unaryOp(int i, Expr expr) throws Yacc.YaccErrorException {
		return new Expr(mergeCode2(expr.getGetExpr(), new byte[] { (byte) i }));
	}

	Expr genGetBalanceExpr(int i, byte subjectCode[], byte argList[]) {
		byte kindCode[] = genCodeBH((byte) 1, addConstantValue(new Integer(i)));
		byte args[] = null;
		int j = 2;
		if (argList != null) {
			args = new byte[argList.length - 1];
			System.arraycopy(argList, 1, args, 0, args.length);
			j += argList[0];
		}
		int k = addConstantValue("getBalance");
		byte invoke[] = mergeCode2(
				genCodeBH((byte) 1, tacConstantIndex),
				genCodeBHB((byte) 37, k, (byte) j));
		return new Expr(
				mergeCode4(kindCode, subjectCode, args, invoke));
	}

	byte[] genReportDataExprH(Boolean flagValue, byte reportCode[], long l) {
		return mergeCode3(genCodeBH((byte) 1, addConstantValue(flagValue)), reportCode, genCodeBH((byte) 1, addConstantValue(new Long(l))));
	}

	Expr genReportDataExpr(byte headCode[], byte argList[]) {
		byte args[] = null;
		int i = 3;
		if (argList != null) {
			args = new byte[argList.length - 1];
			System.arraycopy(argList, 1, args, 0, args.length);
			i += argList[0];
		}
		int j = addConstantValue("getReportData");
		int k = addConstantValue("setReportData");
		byte getInvoke[] = mergeCode2(genCodeBH((byte) 1, tacConstantIndex), genCodeBHB((byte) 37, j, (byte) i));
		byte setInvoke[] = mergeCode2(genCodeBH((byte) 1, tacConstantIndex), genCodeBHB((byte) 37, k, (byte) i));
		return new Expr(mergeCode3(headCode, args, getInvoke),
				mergeCode3(headCode, args, setInvoke));
	}

	private static final int pow26(int i) {
		return i <= 0 ? 1 : 26 * pow26(i - 1);
	}

	public int parseReportColId(String s, boolean withRow) throws Yacc.YaccErrorException {
		return parseReportColId(this, s, withRow);
	}

	// Parses a cell id like "AB12": column number in the high 16 bits, row in the low 16 bits
	public static int parseReportColId(Yacc yacc, String s, boolean withRow) throws Yacc.YaccErrorException {
		String s1 = "无效的报表取数公式";
		int i = 0;
		int j = 0;
		int k = s.length();
		int l;
		for (l = 0; l < k && (j = s.charAt(l)) >= 'A' && j <= 'Z'; l++)
			;
		if (l < 1)
			yacc.yyerror(s1);
		int j1 = 0;
		int k1 = 0;
		for (int i1 = 0; i1 < l; i1++) {
			int l1 = s.charAt(i1);
			j1 = j1 * 26 + (l1 - 65);
			k1 += pow26(i1);
		}

		checkReportRowColRange(yacc, j1 + k1);
		i |= j1 + k1 << 16;
		if (l == k)
			return i;
		if (!withRow)
			if (yacc == null)
				throw new Yacc.YaccErrorException((new StringBuffer(
						String.valueOf(s1))).append(":").append(s)
						.toString());
			else
				yacc.yyerror(s1);
		try {
			int j2 = Integer.parseInt(s.substring(l));
			checkReportRowColRange(yacc, j2);
			i |= j2;
		} catch (Exception e) {
			if (yacc == null)
				throw new Yacc.YaccErrorException((new StringBuffer(
						String.valueOf(s1))).append(":").append(s)
						.toString());
			else
				yacc.yyerror(s1);
		}
		return i;
	}

	void checkReportRowColRange(int i) throws Yacc.YaccErrorException {
		checkReportRowColRange(this, i);
	}

	static void checkReportRowColRange(Yacc yacc, int i) throws Yacc.YaccErrorException {
		if (i < 1 || i > 65535)
			yacc.yyerror("\u62a5\u8868\u884c\u5217\u6307\u5b9a\u8303\u56f4\u987b\u5728\u0001-\u6553\u54e4?\u0004");
	}

	private byte[] genPrepareVoucherItemCode(int i, byte amountCode[], byte bodyCode[]) {
		byte parts[][] = new byte[8][];
		parts[0] = genInvokeMethod("prepareVoucherItem", null,
				new byte[][] { genLoadConstant(new Integer(i)),
						amountCode });
		parts[2] = genAssignTacField("stateInPrepareVoucher", new Integer(
				2));
		parts[3] = bodyCode;
		parts[4] = genAssignTacField("stateInPrepareVoucher", new Integer(
				0));
		parts[5] = genLoadConstant(new Integer(0));
		parts[6] = genLoadConstant(null);
		parts[7] = genCodeBH((byte) 16, -(19 + bodyCode.length + 9 + 3 + 3));
		parts[1] = genCodeBH((byte) 18, (12 + bodyCode.length + 9 + 3 + 3) + 3);
		return mergeCode(parts);
	}

	public int getTacEnterPoint() {
		return tacEnterPoint;
	}

	public boolean inProc() {
		if (localVar != null)
			return true;
		else
			return false;
	}

	private byte[] genProc(String s, String params[]) throws Yacc.YaccErrorException {
		procEnterPoint = sizeCode + 1;
		varProcName = addGlobalVar(s, true);
		putTacInfo((new StringBuffer("enter.")).append(s).append('#')
				.append(params == null ? 0 : params.length).toString(), new Integer(
				procEnterPoint));
		if (pStmpStk != 0)
			yyerror("Proc语句位置错.");
		stmtType[pStmpStk++] = 5;
		localVar = new Vector();
		procParamName = params;
		return genCodeBBH((byte) 31, (byte) 26, 0);
	}

	protected int yyActions(int i, int j) throws IOException, Yacc.YaccErrorException {
		switch (i) {
		default:
			break;

		case 2: // '\002'
			if (valueStack[j - 1] != null)
				appendCode((byte[]) valueStack[j - 1]);
			yyerror();
			break;

		case 1: // '\001'
			if (valueStack[j - 1] != null) {
				if (tacEnterPoint == -1 && !inProc()
						&& valueStack[j - 1] != opcodeExitProc)
					tacEnterPoint = sizeCode;
				appendCode((byte[]) valueStack[j - 1]);
			}
			break;

		case 4: // '\004'
			String names[] = (String[]) valueStack[(j - 0)];
			if (names != null) {
				for (int n = 0; n < names.length; n++)
					if (localVar != null)
						addLocalVar(names[n], true);
					else
						addGlobalVar(names[n], true);

			}
			yyValue = null;
			break;

		case 5: // '\005'
			((Expr) valueStack[j - 1]).removeTrueLink();
			byte ifCode[] = ((Expr) valueStack[j - 1]).getGetExpr(false);
			sizeCodeForIfThenExpr = ifCode.length;
			yyValue = ifCode;
			break;

		case 6: // '\006'
			int falseLink = ((Expr) valueStack[j - 3]).jFalseLink;
			if (falseLink > 0) {
				int exprLength = ((Expr) valueStack[j - 3]).getExpr.length;
				backWriteAddrLink(((byte[]) (valueStack[j - 1])), falseLink, ((byte[]) (valueStack[j - 1])).length + ((byte[]) (valueStack[j - 0])).length);
			}
			yyValue = mergeCode2(((byte[]) (valueStack[j - 1])), ((byte[]) (valueStack[j - 0])));
			break;

		case 7: // '\007'
			((Expr) valueStack[j - 0]).removeTrueLink();
			yyValue = ((Expr) valueStack[j - 0]).getGetExpr(false);
			jBlockHeadJmp[pStmpStk] = sizeCode
					+ ((Expr) valueStack[j - 0]).jFalseLink;
			jBlockEndLink[pStmpStk] = 0;
			stmtType[pStmpStk++] = 1;
			break;

		case 8: // '\b'
			if (pStmpStk <= 0 || stmtType[pStmpStk - 1] != 1) {
				yyerror("Missing if statement.");
				yyValue = null;
				break;
			}
			((Expr) valueStack[j - 0]).removeTrueLink();
			byte jump[] = genJmpBlockEnd();
			backWriteAddrLink(jBlockHeadJmp[pStmpStk - 1], sizeCode
					+ jump.length);
			yyValue = mergeCode2(jump, ((Expr) valueStack[j - 0]).getGetExpr(false));
			jBlockHeadJmp[pStmpStk - 1] = sizeCode + jump.length
					+ ((Expr) valueStack[j - 0]).jFalseLink;
			break;

		case 9: // '\t'
			if (pStmpStk <= 0 || stmtType[pStmpStk - 1] != 1) {
				yyerror("Missing if statement.");
				yyValue = null;
				break;
			}
			yyValue = genJmpBlockEnd();
			backWriteAddrLink(jBlockHeadJmp[pStmpStk - 1], sizeCode
					+ ((byte[]) (yyValue)).length);
			jBlockHeadJmp[pStmpStk - 1] = 0;
			break;

		case 10: // '\n'
			if (pStmpStk <= 0 || stmtType[pStmpStk - 1] != 1) {
				yyerror("Missing if statement.");
				yyValue = null;
				break;
			}
			if (jBlockHeadJmp[pStmpStk - 1] > 0)
				backWriteAddrLink(jBlockHeadJmp[pStmpStk - 1], sizeCode);
			yyValue = endBlock(1, "if", false);
			break;

		case 11: // '\013'
			jBlockHeadAddr[pStmpStk] = sizeCode;
			jBlockEndLink[pStmpStk] = 0;
			stmtType[pStmpStk++] = 4;
			yyValue = null;
			break;

		case 12: // '\f'
			yyValue = endBlock(4, "loop", true);
			break;

		case 13: // '\r'
			((Expr) valueStack[j - 0]).removeTrueLink();
			yyValue = ((Expr) valueStack[j - 0]).getGetExpr(false);
			jBlockHeadAddr[pStmpStk] = sizeCode;
			jBlockEndLink[pStmpStk] = sizeCode
					+ ((Expr) valueStack[j - 0]).jFalseLink;
			stmtType[pStmpStk++] = 3;
			break;

		case 14: // '\016'
			yyValue = endBlock(3, "while", true);
			break;

		case 15: // '\017'
			yyValue = genProc(((LexIdentifier) valueStack[j - 3]).id, (String[]) valueStack[j - 1]);
			break;

		case 16: // '\020'
			yyValue = genProc(((LexIdentifier) valueStack[j - 2]).id, null);
			break;

		case 17: // '\021'
			if (pStmpStk != 1 || stmtType[0] != 5)
				yyerror("end proc语句位置错.");
			int localCount = localVar.size();
			tacCode[procEnterPoint + 1] = (byte) (localCount >> 8);
			tacCode[procEnterPoint + 2] = (byte) localCount;
			procParamName = null;
			localVar = null;
			pStmpStk = 0;
			yyValue = opcodeExitProc;
			break;

		case 18: // '\022'
			yyValue = mergeCode2(((Expr) valueStack[j - 0]).getGetExpr(),
					new byte[] { 36 });
			break;

		case 19: // '\023'
			stmtType[pStmpStk++] = 6;
			yyValue = null;
			break;

		case 20: // '\024'
			if (pStmpStk <= 0 || stmtType[pStmpStk - 1] != 6) {
				yyerror("Missing try statement.");
				yyValue = null;
				break;
			}
			yyValue = null;
			break;

		case 21: // '\025'
			if (pStmpStk <= 0 || stmtType[pStmpStk - 1] != 6) {
				yyerror("Missing try statement.");
				yyValue = null;
				break;
			}
			yyValue = null;
			break;

		case 22: // '\026'
			if (pStmpStk <= 0 || stmtType[pStmpStk - 1] != 6) {
				yyerror("Missing try statement.");
				yyValue = null;
				break;
			}
			pStmpStk--;
			yyValue = null;
			break;

		case 23: // '\027'
			yyValue = mergeCode2(
					genInvokeMethod("beginPrepareVoucher", null, null),
					genCode1((byte) 15));
			break;

		case 24: // '\030'
			yyValue = mergeCode(new byte[][] {
					genInvokeMethod("beginPrepareVoucher", null, null),
					genCode1((byte) 15),
					genAssignTacField("stateInPrepareVoucher", new Integer(
							1)), (byte[]) valueStack[(j - 0)],
					genAssignTacField("stateInPrepareVoucher", new Integer(
							0)) });
			break;

		case 25: // '\031'
			yyValue = genPrepareVoucherItemCode(
					((LexKeyWord) valueStack[j - 3]).keyValue != 1 ? -1 : 1,
					((Expr) valueStack[j - 2]).getGetExpr(), (byte[]) valueStack[j - 0]);
			break;

		case 26: // '\032'
			yyValue = genPrepareVoucherItemCode(
					((LexKeyWord) valueStack[j - 3]).keyValue,
					((Expr) valueStack[j - 2]).getGetExpr(), (byte[]) valueStack[j - 0]);
			break;

		case 27: // '\033'
			yyValue = genPrepareVoucherItemCode(
					-((LexKeyWord) valueStack[j - 3]).keyValue,
					((Expr) valueStack[j - 2]).getGetExpr(), (byte[]) valueStack[j - 0]);
			break;

		case 28: // '\034'
			yyValue = mergeCode2(
					genInvokeMethod("endPrepareVoucher", null, null),
					genCode1((byte) 15));
			break;

		case 30: // '\036'
			yyValue = mergeCode2((byte[]) valueStack[j - 2], (byte[]) valueStack[j - 0]);
			break;

		case 31: // '\037'
			yyValue = mergeCode2(((Expr) valueStack[j - 0]).getGetExpr(),
					genCode1((byte) 15));
			break;

		case 32: // ' '
			yyValue = checkInLoopStatment() ? genJmpBlockEnd(nearLoopStatment())
					: null;
			break;

		case 33: // '!'
			yyValue = checkInLoopStatment() ? genCodeBH((byte) 16,
					(jBlockHeadAddr[nearLoopStatment()] - sizeCode)
							- sizeCodeForIfThenExpr) : null;
			break;

		case 34: // '"'
			yyValue = new byte[] { 31 };
			break;

		case 35: // '#'
			if (!inProc())
				yyerror("return statement must occured in proc.");
			yyValue = opcodeExitProc;
			break;

		case 36: // '$'
			yyValue = ((Expr) valueStack[j - 1]).toGetExpr(false);
			break;

		case 37: // '%'
			yyValue = new Expr((Integer) valueStack[(j - 0)]);
			break;

		case 38: // '&'
			yyValue = new Expr((String) valueStack[(j - 0)]);
			break;

		case 39: // '\''
			yyValue = new Expr(
					genInvokeMethod("replaceVarString", null,
							new byte[][] { genLoadConstant(text) }));
			break;

		case 40: // '('
			yyValue = new Expr((Double) valueStack[(j - 0)]);
			break;

		case 41: // ')'
			yyValue = new Expr((Boolean) valueStack[(j - 0)]);
			break;

		case 42: // '*'
			yyValue = new Expr((Character) valueStack[(j - 0)]);
			break;

		case 43: // '+'
			yyValue = new Expr(genCodeBH((byte) 1,
					addConstantValue(null)));
			break;

		case 44: // ','
			yyValue = binaryOp(48, (Expr) valueStack[j - 2],
					(Expr) valueStack[(j - 0)]);
			break;

		case 45: // '-'
			yyValue = binaryOp(49, (Expr) valueStack[j - 2],
					(Expr) valueStack[(j - 0)]);
			break;

		case 46: // '.'
			yyValue = binaryOp(50, (Expr) valueStack[j - 2],
					(Expr) valueStack[(j - 0)]);
			break;

		case 47: // '/'
			yyValue = binaryOp(51, (Expr) valueStack[j - 2],
					(Expr) valueStack[(j - 0)]);
			break;

		case 48: // '0'
			yyValue = binaryOp(54, (Expr) valueStack[j - 2],
					(Expr) valueStack[(j - 0)]);
			break;

		case 49: // '1'
			yyValue = binaryOp(55, (Expr) valueStack[j - 2],
					(Expr) valueStack[(j - 0)]);
			break;

		case 50: // '2'
			yyValue = binaryOp(56, (Expr) valueStack[j - 2],
					(Expr) valueStack[(j - 0)]);
			break;

		case 51: // '3'
			yyValue = unaryOp(33, (Expr) valueStack[(j - 0)]);
			break;

		case 52: // '4'
			yyValue = binaryOp(42, (Expr) valueStack[j - 2],
					(Expr) valueStack[(j - 0)]);
			break;

		case 53: // '5'
			yyValue = binaryOp(44, (Expr) valueStack[j - 2],
					(Expr) valueStack[(j - 0)]);
			break;

		case 54: // '6'
			yyValue = binaryOp(41, (Expr) valueStack[j - 2],
					(Expr) valueStack[(j - 0)]);
			break;

		case 55: // '7'
			yyValue = binaryOp(46, (Expr) valueStack[j - 2],
					(Expr) valueStack[(j - 0)]);
			break;

		case 56: // '8'
			yyValue = binaryOp(43, (Expr) valueStack[j - 2],
					(Expr) valueStack[(j - 0)]);
			break;

		case 57: // '9'
			yyValue = binaryOp(45, (Expr) valueStack[j - 2],
					(Expr) valueStack[(j - 0)]);
			break;

		case 58: // ':'
			Expr andExpr = new Expr();
			andExpr.genAndExpr((Expr) valueStack[j - 2],
					(Expr) valueStack[(j - 0)]);
			yyValue = andExpr;
			break;

		case 59: // ';'
			Expr orExpr = new Expr();
			orExpr.genOrExpr((Expr) valueStack[j - 2],
					(Expr) valueStack[(j - 0)]);
			yyValue = orExpr;
			break;

		case 60: // '<'
			Expr notExpr = ((Expr) valueStack[j - 0]).toGetExpr(false);
			notExpr.getExpr = mergeCode2(notExpr.getExpr, new byte[] {34});
			int link = notExpr.jTrueLink;
			notExpr.jTrueLink = notExpr.jFalseLink;
			notExpr.jFalseLink = link;
			yyValue = notExpr;
			break;

		case 61: // '='
			byte thenCode[] = ((Expr) valueStack[j - 2]).getGetExpr(false);
			byte elseCode[] = ((Expr) valueStack[j - 0]).getGetExpr(false);
			((Expr) valueStack[j - 4]).removeBoolLink(0, thenCode.length + 3);
			byte condCode[] = ((Expr) valueStack[j - 4]).getGetExpr();
			Expr choice = new Expr(
					mergeCode(new byte[][] {
							condCode,
							thenCode,
							genCodeBH((byte) 16, 3 + elseCode.length),
							elseCode }));
			if (((Expr) valueStack[j - 0]).jTrueLink != 0
					&& ((Expr) valueStack[j - 2]).jTrueLink != 0) {
				int trueEnd = linkEndAt(choice.getExpr, (condCode.length + thenCode.length + 3 + ((Expr) valueStack[j - 0]).jTrueLink));
				putShort(choice.getExpr, trueEnd, (condCode.length + ((Expr) valueStack[j - 2]).jTrueLink) - trueEnd);
			}
			if (((Expr) valueStack[j - 0]).jTrueLink != 0)
				choice.jTrueLink = (condCode.length + thenCode.length + 3 + ((Expr) valueStack[j - 0]).jTrueLink);
			else if (((Expr) valueStack[j - 2]).jTrueLink != 0)
				choice.jTrueLink = condCode.length + ((Expr) valueStack[j - 2]).jTrueLink;
			if (((Expr) valueStack[j - 0]).jFalseLink != 0
					&& ((Expr) valueStack[j - 2]).jFalseLink != 0) {
				int falseEnd = linkEndAt(choice.getExpr, (condCode.length + thenCode.length + 3 + ((Expr) valueStack[j - 0]).jFalseLink));
				putShort(choice.getExpr, falseEnd, (condCode.length + ((Expr) valueStack[j - 2]).jFalseLink) - falseEnd);
			}
			if (((Expr) valueStack[j - 0]).jFalseLink != 0)
				choice.jFalseLink = condCode.length + thenCode.length + 3
						+ ((Expr) valueStack[j - 0]).jFalseLink;
			else if (((Expr) valueStack[j - 2]).jFalseLink != 0)
				choice.jFalseLink = condCode.length + ((Expr) valueStack[j - 2]).jFalseLink;
			yyValue = choice;
			break;

		case 62: // '>'
			byte valueCode[] = ((Expr) valueStack[j - 0]).getGetExpr();
			byte storeCode[] = ((Expr) valueStack[j - 2]).getSetExpr();
			if (storeCode == null)
				yyerror("LExpression expected.");
			yyValue = new Expr(
					mergeCode3(
							valueCode,
							new byte[] {6}, storeCode));
			break;

		case 63: // '?'
			yyValue = new Expr(
					mergeCode3(((Expr) valueStack[j - 3]).getGetExpr(), ((Expr) valueStack[j - 1]).getGetExpr(), new byte[] { 9 }),
					mergeCode3(
							((Expr) valueStack[j - 3]).getGetExpr(),
							((Expr) valueStack[j - 1]).getGetExpr(),
							new byte[] { 10 }));
			break;

		case 64: // '@'
			yyValue = valueStack[(j - 0)];
			break;

		case 65: // 'A'
			((Expr) valueStack[j - 2]).addId(null, 0);
			yyValue = valueStack[j - 2];
			break;

		case 66: // 'B'
			((Expr) valueStack[j - 3]).addId(null,
					((byte[]) (valueStack[j - 1]))[0] & 0xff);
			byte args[] = new byte[((byte[]) (valueStack[j - 1])).length - 1];
			System.arraycopy(((byte[]) (valueStack[j - 1])), 1, args, 0, args.length);
			yyValue = new Expr(mergeCode2(args, ((Expr) valueStack[j - 3]).getGetExpr()));
			break;

		case 67: // 'C'
			yyValue = genNewObjectExpr(((String) (valueStack[j - 2])), null, false);
			break;

		case 68: // 'D'
			yyValue = genNewObjectExpr(((String) (valueStack[j - 3])),
					((byte[]) (valueStack[j - 1])), false);
			break;

		case 69: // 'E'
			yyValue = genNewObjectExpr(((String) (valueStack[j - 1])),
					((byte[]) (valueStack[j - 0])), true);
			break;

		case 70: // 'F'
			yyValue = null;
			break;

		case 71: // 'G'
			yyValue = genNewObjectExpr(javaPrimaryType[((LexKeyWord) valueStack[j - 1]).keyValue], (byte[]) valueStack[j - 0], true);
			break;

		case 72: // 'H'
			yyValue = null;
			break;

		case 73: // 'I'
			int nameIndex = addConstantValue(((String) (valueStack[j - 1])));
			yyValue = new Expr(genCodeBBH((byte) 7, ((Number) valueStack[j - 3]).byteValue(), nameIndex));
			break;

		case 74: // 'J'
			if (findRwNames(((String) (valueStack[j - 1]))))
				yyValue = new Expr(genCodeBBH((byte) 7,
						(byte) rwTag, rwIdIndex));
			else
				throw new Yacc.YaccErrorException();
			break;

		case 75: // 'K'
			byte assignedCode[] = ((Expr) valueStack[j - 1]).getGetExpr();
			int fieldIndex = addConstantValue(((String) (valueStack[j - 3])));
			byte storeFieldCode[] = genCodeBBH((byte) 8,
					((Number) valueStack[j - 5]).byteValue(), fieldIndex);
			yyValue = new Expr(mergeCode3(assignedCode,
					new byte[] { 6 }, storeFieldCode));
			break;

		case 78: // 'N'
			Expr idExpr = new Expr();
			idExpr.id = ((LexIdentifier) valueStack[j - 0]).id;
			yyValue = idExpr;
			break;

		case 79: // 'O'
			((Expr) valueStack[j - 2]).addId(((LexIdentifier) valueStack[j - 0]).id, -1);
			yyValue = valueStack[j - 2];
			break;

		case 80: // 'P'
			yyValue = ((LexIdentifier) valueStack[j - 0]).id;
			break;

		case 81: // 'Q'
			yyValue = (new StringBuffer(String.valueOf(((String) (valueStack[j - 2]))))).append('.').append(((LexIdentifier) valueStack[j - 0]).id).toString();
			break;

		case 82: // 'R'
			yyValue = mergeCode2(byteOne, ((Expr) valueStack[j - 0]).getGetExpr());
			break;

		case 83: // 'S'
			byte argList[] = mergeCode2(((byte[]) (valueStack[j - 2])),
					((Expr) valueStack[j - 0]).getGetExpr());
			argList[0] = (byte) (argList[0] + 1);
			yyValue = argList;
			break;

		case 90: // 'Z'
			byte indexList[] = mergeCode2(((byte[]) (valueStack[j - 3])),
					((Expr) valueStack[j - 1]).getGetExpr());
			indexList[0] = (byte) (indexList[0] + 1);
			yyValue = indexList;
			break;

		case 89: // 'Y'
			yyValue = mergeCode2(byteOne, ((Expr) valueStack[j - 1]).getGetExpr());
			break;

		case 91: // '['
			yyValue = mergeCode2(((Expr) valueStack[j - 0]).getGetExpr(),
					genCode1((byte) 15));
			break;

		case 92: // '\\'
			yyValue = mergeCode3(((byte[]) (valueStack[j - 2])),
					((Expr) valueStack[j - 0]).getGetExpr(), genCode1((byte) 15));
			break;

		case 93: // ']'
			yyValue = Boolean.FALSE;
			break;

		case 94: // '^'
			yyValue = Boolean.TRUE;
			break;

		case 95: // '_'
			int row = ((Integer) valueStack[j - 1]).intValue();
			checkReportRowColRange(row);
			yyValue = new Integer(row << 16 | row);
			break;

		case 96: // '`'
			int firstRow = ((Integer) valueStack[j - 3]).intValue();
			int lastRow = ((Integer) valueStack[j - 1]).intValue();
			checkReportRowColRange(firstRow);
			checkReportRowColRange(lastRow);
			yyValue = new Integer(firstRow << 16 | lastRow);
			break;

		case 97: // 'a'
			int line = ((Integer) valueStack[j - 0]).intValue();
			checkReportRowColRange(line);
			yyValue = new Integer(line << 16 | line);
			break;

		case 98: // 'b'
			int colId = parseReportColId(((LexIdentifier) valueStack[j - 1]).id, false);
			long col = colId >> 16;
			yyValue = new Long(col << 48 | col << 32);
			break;

		case 99: // 'c'
			int rangeId = parseReportColId(
					((LexIdentifier) valueStack[j - 3]).id, false);
			long firstCol = rangeId >> 16;
			rangeId = parseReportColId(
					((LexIdentifier) valueStack[j - 1]).id, false);
			long lastCol = rangeId >> 16;
			yyValue = new Long(firstCol << 48 | lastCol << 32);
			break;

		case 100: // 'd'
			int cellId = parseReportColId(
					((LexIdentifier) valueStack[j - 0]).id,
					true);
			long cellCol = cellId >> 16;
			long cellRow = cellId & 0xffff;
			yyValue = new Long(cellCol << 48 | cellCol << 32 | cellRow << 16 | cellRow);
			break;

		case 101: // 'e'
			if (valueStack[j - 0] instanceof Long) {
				yyerror();
				break;
			}
			long range = 0L;
			if (valueStack[j - 1] instanceof Long) {
				range = ((Long) valueStack[j - 1]).longValue();
				if ((range & 65535L) != 0L)
					yyerror();
			} else {
				range = ((Integer) valueStack[j - 1]).longValue() << 32;
			}
			range |= ((Integer) valueStack[j - 0]).longValue();
			yyValue = genReportDataExprH(
					(Boolean) valueStack[j - 2],
					(byte[]) valueStack[j - 3],
					range);
			break;

		case 102: // 'f'
			yyValue = genReportDataExprH((Boolean) valueStack[j - 1], ((byte[]) (valueStack[j - 2])), ((Number) valueStack[j - 0]).longValue());
			break;

		case 103: // 'g'
			yyValue = genReportDataExprH((Boolean) valueStack[j - 0], ((byte[]) (valueStack[j - 1])), 0L);
			break;

		case 104: // 'h'
			yyValue = genReportDataExpr((byte[]) valueStack[j - 0], null);
			break;

		case 105: // 'i'
			yyValue = genReportDataExpr(
					(byte[]) valueStack[j - 3],
					(byte[]) valueStack[j - 1]);
			break;

		case 106: // 'j'
			yyValue = genCodeBH((byte) 1, addConstantValue(null));
			break;

		case 107: // 'k'
			yyValue = ((Expr) valueStack[j - 1]).getGetExpr();
			break;

		case 108: // 'l'
			yyValue = new Integer(((LexKeyWord) valueStack[j - 0]).keyValue);
			break;

		case 109: // 'm'
			yyValue = new Integer(
					((LexKeyWord) valueStack[j - 1]).keyValue | 4);
			break;

		case 110: // 'n'
			yyValue = new Integer(16);
			break;

		case 111: // 'o'
			yyValue = new Integer(32);
			break;

		case 112: // 'p'
			yyValue = new Integer(((LexKeyWord) valueStack[j - 0]).keyValue);
			break;

		case 115: // 's'
			yyValue = new Integer(((Integer) valueStack[j - 1]).intValue()
					| ((Integer) valueStack[j - 0]).intValue());
			break;

		case 116: // 't'
			yyValue = genCodeBH((byte) 1, addConstantValue(((LexPunctuator) valueStack[j - 0]).objectValue));
			break;

		case 117: // 'u'
			yyValue = ((Expr) valueStack[j - 1]).getGetExpr();
			break;

		case 118: // 'v'
			yyValue = genGetBalanceExpr(0, (byte[]) valueStack[j - 0],
					null);
			break;

		case 119: // 'w'
			yyValue = genGetBalanceExpr(0,
					((byte[]) (valueStack[j - 3])), (byte[]) valueStack[j - 1]);
			break;

		case 120: // 'x'
			yyValue = genGetBalanceExpr(((Integer) valueStack[j - 1]).intValue(), ((byte[]) (valueStack[j - 3])), null);
			break;

		case 121: // 'y'
			yyValue = genGetBalanceExpr(
					((Integer) valueStack[j - 3]).intValue(),
					((byte[]) (valueStack[j - 5])), (byte[]) valueStack[j - 1]);
			break;

		case 122: // 'z'
			yyValue = (new String[] { ((LexIdentifier) valueStack[j - 0]).id });
			break;

		case 123: // '{'
			String prevParams[] = (String[]) valueStack[(j - 2)];
			String params[] = new String[prevParams.length + 1];
			System.arraycopy(prevParams, 0, params, 0, prevParams.length);
			params[prevParams.length] = ((LexIdentifier) valueStack[j - 0]).id;
			yyValue = params;
			break;
		}
		return 0;
	}

	protected void yyInit() {
		yyNProduction = 124;
		yyLast = 1045;
		yyErrcode = 256;
		yyexca = this_yyexca;
		yyact = this_yyact;
		yypact = this_yypact;
		yypgo = this_yypgo;
		yyr1 = this_yyr1;
		yyr2 = this_yyr2;
		yychk = this_yychk;
		yydef = this_yydef;
	}

	static final int tkBitAnd = 271;
	static final int tkBitOr = 272;
	static final int tkBitXor = 273;
	static final int tkText = 274;
	static final int tkNew = 275;
	static final int tkEnd = 276;
	static final int tkIf = 277;
	static final int tkThen = 278;
	static final int tkElse = 279;
	static final int tkElif = 280;
	static final int tkTry = 281;
	static final int tkCatch = 282;
	static final int tkFinally = 283;
	static final int tkThrow = 284;
	static final int tkFor = 285;
	static final int tkTo = 286;
	static final int tkLoop = 287;
	static final int tkWhile = 288;
	static final int tkBreak = 289;
	static final int tkContinue = 290;
	static final int tkProc = 291;
	static final int tkReturn = 292;
	static final int tkGet = 293;
	static final int tkSet = 294;
	static final int tkJavaPrimaryType = 295;
	static final int tkVar = 301;
	static final int tkDC = 296;
	static final int tkPN = 297;
	static final int tkPrepareVoucher = 298;
	static final int tkPrepareVouItem = 299;
	static final int tkEndStatement = 300;
	private final LexPunctuator endToken;
	Vector constantValue;
	Vector globalVar;
	private int rwTag;
	private int rwIdIndex;
	byte tacCode[];
	int sizeCode;
	Hashtable tacInfo;
	static final int NSTMTSTK = 64;
	byte stmtType[];
	int jBlockHeadJmp[];
	int jBlockEndLink[];
	int jBlockHeadAddr[];
	byte jLoopVarLoad[][][];
	int forTo[];
	int pStmpStk;
	int sizeCodeForIfThenExpr;
	String procParamName[];
	Vector localVar;
	int procEnterPoint;
	int tacEnterPoint;
	int varProcName;
	private final byte opcodeExitProc[];
	static short this_yyexca[];
	static final short this_yyact[];
	static final short this_yypact[];
	static final short this_yypgo[];
	static final short this_yyr1[];
	static final short this_yyr2[];
	static final short this_yychk[];
	static final short this_yydef[];

	static {
		short exca[] = new short[13];
		exca[0] = -1;
		exca[1] = 1;
		exca[3] = -1;
		exca[4] = -2;
		exca[5] = -1;
		exca[6] = 146;
		exca[7] = 35;
		exca[8] = 106;
		exca[9] = 64;
		exca[10] = 106;
		exca[11] = -2;
		exca[12] = 111;
		this_yyexca = exca;
		short act[] = new short[1045];
		act[0] = 34;
		act[1] = 67;
		act[2] = 47;
		act[3] = 63;
		act[4] = 53;
		act[5] = 44;
		act[6] = 86;
		act[7] = 25;
		act[8] = 57;
		act[9] = 153;
		act[10] = 217;
		act[11] = 160;
		act[12] = 33;
		act[13] = 188;
		act[14] = 54;
		act[15] = 55;
		act[16] = 159;
		act[17] = 189;
		act[18] = 56;
		act[19] = 156;
		act[20] = 130;
		act[21] = 63;
		act[22] = 148;
		act[23] = 60;
		act[24] = 183;
		act[25] = 58;
		act[26] = 50;
		act[27] = 139;
		act[28] = 204;
		act[29] = 140;
		act[30] = 203;
		act[31] = 216;
		act[32] = 141;
		act[33] = 199;
		act[34] = 107;
		act[35] = 133;
		act[36] = 20;
		act[37] = 92;
		act[38] = 211;
		act[39] = 201;
		act[40] = 49;
		act[41] = 209;
		act[42] = 152;
		act[43] = 172;
		act[44] = 221;
		act[45] = 34;
		act[46] = 46;
		act[47] = 207;
		act[48] = 220;
		act[49] = 137;
		act[50] = 44;
		act[51] = 85;
		act[52] = 25;
		act[53] = 145;
		act[54] = 34;
		act[55] = 148;
		act[56] = 86;
		act[57] = 146;
		act[58] = 136;
		act[59] = 44;
		act[60] = 70;
		act[61] = 25;
		act[62] = 135;
		act[63] = 97;
		act[64] = 86;
		act[65] = 71;
		act[66] = 33;
		act[67] = 48;
		act[68] = 106;
		act[69] = 70;
		act[70] = 68;
		act[71] = 64;
		act[72] = 69;
		act[73] = 86;
		act[74] = 71;
		act[75] = 173;
		act[76] = 106;
		act[77] = 99;
		act[78] = 215;
		act[79] = 196;
		act[80] = 191;
		act[81] = 168;
		act[82] = 168;
		act[83] = 103;
		act[84] = 185;
		act[85] = 101;
		act[86] = 180;
		act[87] = 168;
		act[88] = 179;
		act[89] = 181;
		act[90] = 208;
		act[91] = 168;
		act[92] = 34;
		act[93] = 19;
		act[94] = 214;
		act[95] = 167;
		act[96] = 206;
		act[97] = 44;
		act[98] = 168;
		act[99] = 25;
		act[100] = 34;
		act[101] = 85;
		act[102] = 161;
		act[103] = 213;
		act[104] = 33;
		act[105] = 44;
		act[106] = 100;
		act[107] = 25;
		act[108] = 169;
		act[109] = 85;
		act[110] = 178;
		act[111] = 62;
		act[112] = 33;
		act[113] = 137;
		act[114] = 176;
		act[115] = 103;
		act[116] = 177;
		act[117] = 105;
		act[118] = 85;
		act[119] = 212;
		act[120] = 96;
		act[121] = 34;
		act[122] = 95;
		act[123] = 94;
		act[124] = 93;
		act[125] = 90;
		act[126] = 44;
		act[127] = 184;
		act[128] = 25;
		act[129] = 132;
		act[130] = 42;
		act[131] = 142;
		act[132] = 150;
		act[133] = 33;
		act[134] = 143;
		act[135] = 144;
		act[136] = 45;
		act[137] = 43;
		act[138] = 98;
		act[139] = 198;
		act[140] = 40;
		act[141] = 39;
		act[142] = 34;
		act[143] = 35;
		act[144] = 162;
		act[145] = 163;
		act[146] = 158;
		act[147] = 44;
		act[148] = 91;
		act[149] = 25;
		act[150] = 157;
		act[151] = 138;
		act[152] = 3;
		act[153] = 2;
		act[154] = 33;
		act[155] = 1;
		act[165] = 70;
		act[166] = 68;
		act[168] = 69;
		act[169] = 86;
		act[170] = 71;
		act[171] = 170;
		act[175] = 154;
		act[176] = 171;
		act[178] = 175;
		act[179] = 155;
		act[182] = 173;
		act[183] = 76;
		act[184] = 84;
		act[185] = 75;
		act[186] = 83;
		act[187] = 222;
		act[188] = 70;
		act[189] = 68;
		act[191] = 69;
		act[192] = 86;
		act[193] = 71;
		act[194] = 190;
		act[195] = 187;
		act[198] = 182;
		act[199] = 193;
		act[206] = 76;
		act[207] = 84;
		act[208] = 75;
		act[209] = 83;
		act[214] = 85;
		act[217] = 205;
		act[224] = 26;
		act[225] = 29;
		act[226] = 27;
		act[227] = 31;
		act[228] = 41;
		act[229] = 30;
		act[230] = 32;
		act[231] = 72;
		act[232] = 73;
		act[233] = 74;
		act[236] = 50;
		act[237] = 85;
		act[241] = 28;
		act[242] = 36;
		act[243] = 8;
		act[244] = 5;
		act[245] = 218;
		act[246] = 7;
		act[247] = 6;
		act[248] = 13;
		act[249] = 14;
		act[250] = 15;
		act[251] = 12;
		act[254] = 9;
		act[255] = 10;
		act[256] = 22;
		act[257] = 23;
		act[258] = 11;
		act[259] = 24;
		act[260] = 37;
		act[261] = 38;
		act[263] = 17;
		act[265] = 16;
		act[266] = 18;
		act[268] = 4;
		act[269] = 26;
		act[270] = 29;
		act[271] = 27;
		act[272] = 31;
		act[273] = 41;
		act[274] = 30;
		act[275] = 32;
		act[276] = 149;
		act[278] = 26;
		act[279] = 29;
		act[280] = 27;
		act[281] = 31;
		act[282] = 41;
		act[283] = 30;
		act[284] = 32;
		act[286] = 28;
		act[287] = 36;
		act[289] = 72;
		act[290] = 73;
		act[291] = 74;
		act[295] = 28;
		act[296] = 36;
		act[297] = 102;
		act[298] = 72;
		act[299] = 73;
		act[300] = 74;
		act[305] = 37;
		act[306] = 38;
		act[308] = 147;
		act[309] = 149;
		act[310] = 22;
		act[311] = 23;
		act[313] = 24;
		act[314] = 37;
		act[315] = 38;
		act[316] = 26;
		act[317] = 29;
		act[318] = 27;
		act[319] = 31;
		act[320] = 41;
		act[321] = 30;
		act[322] = 32;
		act[324] = 26;
		act[325] = 29;
		act[326] = 27;
		act[327] = 31;
		act[328] = 41;
		act[329] = 30;
		act[330] = 32;
		act[333] = 28;
		act[334] = 36;
		act[341] = 28;
		act[342] = 36;
		act[345] = 26;
		act[346] = 29;
		act[347] = 27;
		act[348] = 31;
		act[349] = 41;
		act[350] = 30;
		act[351] = 32;
		act[352] = 37;
		act[353] = 38;
		act[360] = 37;
		act[361] = 38;
		act[362] = 28;
		act[363] = 36;
		act[366] = 26;
		act[367] = 29;
		act[368] = 27;
		act[369] = 31;
		act[370] = 41;
		act[371] = 30;
		act[372] = 32;
		act[381] = 37;
		act[382] = 38;
		act[383] = 28;
		act[384] = 36;
		act[388] = 82;
		act[389] = 81;
		act[390] = 77;
		act[391] = 78;
		act[392] = 79;
		act[393] = 80;
		act[394] = 72;
		act[395] = 73;
		act[396] = 74;
		act[401] = 104;
		act[402] = 37;
		act[403] = 38;
		act[404] = 70;
		act[405] = 68;
		act[407] = 69;
		act[408] = 86;
		act[409] = 71;
		act[411] = 82;
		act[412] = 81;
		act[413] = 77;
		act[414] = 78;
		act[415] = 79;
		act[416] = 80;
		act[417] = 72;
		act[418] = 73;
		act[419] = 74;
		act[422] = 76;
		act[423] = 84;
		act[424] = 75;
		act[425] = 83;
		act[426] = 70;
		act[427] = 68;
		act[429] = 69;
		act[430] = 86;
		act[431] = 71;
		act[438] = 70;
		act[439] = 68;
		act[441] = 69;
		act[442] = 86;
		act[443] = 71;
		act[444] = 76;
		act[445] = 84;
		act[446] = 75;
		act[447] = 83;
		act[453] = 85;
		act[455] = 210;
		act[456] = 76;
		act[457] = 84;
		act[458] = 75;
		act[459] = 83;
		act[460] = 70;
		act[461] = 68;
		act[463] = 69;
		act[464] = 86;
		act[465] = 71;
		act[468] = 70;
		act[469] = 68;
		act[471] = 69;
		act[472] = 86;
		act[473] = 71;
		act[475] = 85;
		act[477] = 202;
		act[478] = 76;
		act[479] = 84;
		act[480] = 75;
		act[481] = 83;
		act[486] = 76;
		act[487] = 85;
		act[488] = 75;
		act[489] = 186;
		act[494] = 70;
		act[495] = 68;
		act[497] = 69;
		act[498] = 86;
		act[499] = 71;
		act[503] = 70;
		act[504] = 68;
		act[506] = 69;
		act[507] = 86;
		act[508] = 71;
		act[509] = 85;
		act[510] = 165;
		act[511] = 166;
		act[512] = 76;
		act[513] = 84;
		act[514] = 75;
		act[515] = 83;
		act[517] = 85;
		act[519] = 164;
		act[521] = 76;
		act[522] = 84;
		act[523] = 75;
		act[524] = 83;
		act[525] = 131;
		act[526] = 70;
		act[527] = 68;
		act[529] = 69;
		act[530] = 86;
		act[531] = 71;
		act[535] = 70;
		act[536] = 68;
		act[538] = 69;
		act[539] = 86;
		act[540] = 71;
		act[543] = 85;
		act[544] = 76;
		act[545] = 84;
		act[546] = 75;
		act[547] = 83;
		act[551] = 110;
		act[552] = 85;
		act[553] = 76;
		act[554] = 84;
		act[555] = 75;
		act[556] = 83;
		act[558] = 70;
		act[559] = 68;
		act[561] = 69;
		act[562] = 86;
		act[563] = 71;
		act[567] = 70;
		act[568] = 68;
		act[570] = 69;
		act[571] = 86;
		act[572] = 71;
		act[574] = 109;
		act[575] = 85;
		act[576] = 76;
		act[577] = 84;
		act[578] = 75;
		act[579] = 83;
		act[584] = 85;
		act[585] = 76;
		act[586] = 84;
		act[587] = 75;
		act[588] = 83;
		act[590] = 70;
		act[591] = 68;
		act[593] = 69;
		act[594] = 86;
		act[595] = 71;
		act[597] = 70;
		act[598] = 68;
		act[600] = 69;
		act[601] = 86;
		act[602] = 71;
		act[607] = 85;
		act[608] = 76;
		act[610] = 75;
		act[615] = 76;
		act[616] = 85;
		act[617] = 75;
		act[627] = 82;
		act[628] = 81;
		act[629] = 77;
		act[630] = 78;
		act[631] = 79;
		act[632] = 80;
		act[633] = 72;
		act[634] = 73;
		act[635] = 74;
		act[639] = 85;
		act[646] = 85;
		act[649] = 82;
		act[650] = 81;
		act[651] = 77;
		act[652] = 78;
		act[653] = 79;
		act[654] = 80;
		act[655] = 72;
		act[656] = 73;
		act[657] = 74;
		act[661] = 82;
		act[662] = 81;
		act[663] = 77;
		act[664] = 78;
		act[665] = 79;
		act[666] = 80;
		act[667] = 72;
		act[668] = 73;
		act[669] = 74;
		act[683] = 82;
		act[684] = 81;
		act[685] = 77;
		act[686] = 78;
		act[687] = 79;
		act[688] = 80;
		act[689] = 72;
		act[690] = 73;
		act[691] = 74;
		act[692] = 81;
		act[693] = 77;
		act[694] = 78;
		act[695] = 79;
		act[696] = 80;
		act[697] = 72;
		act[698] = 73;
		act[699] = 74;
		act[717] = 82;
		act[718] = 81;
		act[719] = 77;
		act[720] = 78;
		act[721] = 79;
		act[722] = 80;
		act[723] = 72;
		act[724] = 73;
		act[725] = 74;
		act[726] = 82;
		act[727] = 81;
		act[728] = 77;
		act[729] = 78;
		act[730] = 79;
		act[731] = 80;
		act[732] = 72;
		act[733] = 73;
		act[734] = 74;
		act[749] = 82;
		act[750] = 81;
		act[751] = 77;
		act[752] = 78;
		act[753] = 79;
		act[754] = 80;
		act[755] = 72;
		act[756] = 73;
		act[757] = 74;
		act[758] = 82;
		act[759] = 81;
		act[760] = 77;
		act[761] = 78;
		act[762] = 79;
		act[763] = 80;
		act[764] = 72;
		act[765] = 73;
		act[766] = 74;
		act[781] = 82;
		act[782] = 81;
		act[783] = 77;
		act[784] = 78;
		act[785] = 79;
		act[786] = 80;
		act[787] = 72;
		act[788] = 73;
		act[789] = 74;
		act[790] = 82;
		act[791] = 81;
		act[792] = 77;
		act[793] = 78;
		act[794] = 79;
		act[795] = 80;
		act[796] = 72;
		act[797] = 73;
		act[798] = 74;
		act[813] = 82;
		act[814] = 81;
		act[815] = 77;
		act[816] = 78;
		act[817] = 79;
		act[818] = 80;
		act[819] = 72;
		act[820] = 73;
		act[821] = 74;
		act[822] = 77;
		act[823] = 78;
		act[824] = 79;
		act[825] = 80;
		act[826] = 72;
		act[827] = 73;
		act[828] = 74;
		act[829] = 134;
		act[830] = 21;
		act[835] = 51;
		act[836] = 52;
		act[840] = 59;
		act[842] = 61;
		act[847] = 65;
		act[848] = 66;
		act[855] = 87;
		act[863] = 88;
		act[864] = 89;
		act[878] = 21;
		act[894] = 108;
		act[897] = 111;
		act[898] = 112;
		act[899] = 113;
		act[900] = 114;
		act[901] = 115;
		act[902] = 116;
		act[903] = 117;
		act[904] = 118;
		act[905] = 119;
		act[906] = 120;
		act[907] = 121;
		act[908] = 122;
		act[909] = 123;
		act[910] = 124;
		act[911] = 125;
		act[912] = 126;
		act[913] = 127;
		act[914] = 128;
		act[915] = 129;
		act[927] = 151;
		act[939] = 108;
		act[940] = 108;
		act[967] = 174;
		act[976] = 88;
		act[987] = 21;
		act[991] = 192;
		act[994] = 108;
		act[995] = 194;
		act[998] = 195;
		act[1002] = 197;
		act[1003] = 200;
		act[1041] = 200;
		act[1044] = 219;
		this_yyact = act;
		this_yypact = new short[] { -33, -1000, -254, 8, -235, 109, 109, -1000, -273, -1000, 109, -238, 109, -1000, -240,
				-1000, 13, 109, 109, -298, -1000, 525, -1000, -1000, -1000, 109, -1000, -1000, -1000, -1000, -1000,
				-1000, -1000, 109, 109, 85, -258, 84, 83, -1000, -1000, -1000, 82, 80, -28, 42, -1000, -1000, 21, 71,
				-1000, 123, 525, -1000, -1000, -1000, -1000, -1000, -1000, 525, 77, 525, 30, -1000, 109, 516, 493, 109,
				109, 109, 109, 109, 109, 109, 109, 109, 109, 109, 109, 109, 109, 109, 109, 109, 109, 109, -241, 484,
				-1000, 555, 88, 22, -42, -230, -225, 12, 109, 109, -82, -1000, -1000, -1000, -1000, -242, -1000, -25,
				-250, 58, 525, 109, 109, 461, 18, 18, -40, -40, 10, 10, 10, 27, 27, 27, 27, 27, 27, 555, 426, 452, 525,
				418, -1000, -1000, -1000, 54, 525, 67, -48, 109, -48, 70, 75, 66, 47, 45, -21, -1000, 109, 94, -1000,
				-1000, 43, 396, -82, -244, -1000, -1000, -1000, 21, 39, -1000, -1000, 109, 58, 58, 109, 109, -1000,
				-1000, 109, -1000, 38, -1000, 109, 59, 384, -1000, -229, -1000, -231, -1000, -1000, 109, -1000, -1000,
				-1000, -1000, -1000, -1000, 3, -3, -1000, -1000, 525, 58, 548, 525, -1000, 362, -6, -1000, 525, -1000,
				-1000, 62, 50, 37, -1000, -226, -1000, -251, -1000, 59, -1000, -1000, 109, -1000, -45, -49, -1000, 146,
				-1000, -1000, -1000 };
		short pgo[] = new short[26];
		pgo[1] = 155;
		pgo[2] = 153;
		pgo[3] = 152;
		pgo[4] = 40;
		pgo[5] = 829;
		pgo[6] = 150;
		pgo[7] = 36;
		pgo[8] = 111;
		pgo[9] = 34;
		pgo[10] = 143;
		pgo[11] = 35;
		pgo[12] = 58;
		pgo[13] = 39;
		pgo[14] = 141;
		pgo[15] = 140;
		pgo[16] = 33;
		pgo[17] = 139;
		pgo[18] = 138;
		pgo[19] = 42;
		pgo[20] = 137;
		pgo[21] = 136;
		pgo[22] = 135;
		pgo[23] = 53;
		pgo[24] = 134;
		pgo[25] = 130;
		this_yypgo = pgo;
		short r1[] = new short[124];
		r1[1] = 1;
		r1[2] = 1;
		r1[3] = 2;
		r1[4] = 2;
		r1[5] = 6;
		r1[6] = 2;
		r1[7] = 2;
		r1[8] = 2;
		r1[9] = 2;
		r1[10] = 2;
		r1[11] = 2;
		r1[12] = 2;
		r1[13] = 2;
		r1[14] = 2;
		r1[15] = 2;
		r1[16] = 2;
		r1[17] = 2;
		r1[18] = 2;
		r1[19] = 2;
		r1[20] = 2;
		r1[21] = 2;
		r1[22] = 2;
		r1[23] = 2;
		r1[24] = 2;
		r1[25] = 2;
		r1[26] = 2;
		r1[27] = 2;
		r1[28] = 2;
		r1[29] = 3;
		r1[30] = 3;
		r1[31] = 7;
		r1[32] = 7;
		r1[33] = 7;
		r1[34] = 7;
		r1[35] = 7;
		r1[36] = 5;
		r1[37] = 5;
		r1[38] = 5;
		r1[39] = 5;
		r1[40] = 5;
		r1[41] = 5;
		r1[42] = 5;
		r1[43] = 5;
		r1[44] = 5;
		r1[45] = 5;
		r1[46] = 5;
		r1[47] = 5;
		r1[48] = 5;
		r1[49] = 5;
		r1[50] = 5;
		r1[51] = 5;
		r1[52] = 5;
		r1[53] = 5;
		r1[54] = 5;
		r1[55] = 5;
		r1[56] = 5;
		r1[57] = 5;
		r1[58] = 5;
		r1[59] = 5;
		r1[60] = 5;
		r1[61] = 5;
		r1[62] = 5;
		r1[63] = 5;
		r1[64] = 5;
		r1[65] = 5;
		r1[66] = 5;
		r1[67] = 5;
		r1[68] = 5;
		r1[69] = 5;
		r1[70] = 5;
		r1[71] = 5;
		r1[72] = 5;
		r1[73] = 5;
		r1[74] = 5;
		r1[75] = 5;
		r1[76] = 5;
		r1[77] = 5;
		r1[78] = 10;
		r1[79] = 10;
		r1[80] = 8;
		r1[81] = 8;
		r1[82] = 11;
		r1[83] = 11;
		r1[84] = 16;
		r1[85] = 16;
		r1[86] = 17;
		r1[87] = 17;
		r1[88] = 13;
		r1[89] = 12;
		r1[90] = 12;
		r1[91] = 9;
		r1[92] = 9;
		r1[93] = 18;
		r1[94] = 18;
		r1[95] = 19;
		r1[96] = 19;
		r1[97] = 19;
		r1[98] = 19;
		r1[99] = 19;
		r1[100] = 19;
		r1[101] = 20;
		r1[102] = 20;
		r1[103] = 20;
		r1[104] = 15;
		r1[105] = 15;
		r1[106] = 21;
		r1[107] = 21;
		r1[108] = 22;
		r1[109] = 22;
		r1[110] = 23;
		r1[111] = 23;
		r1[112] = 23;
		r1[113] = 24;
		r1[114] = 24;
		r1[115] = 24;
		r1[116] = 25;
		r1[117] = 25;
		r1[118] = 14;
		r1[119] = 14;
		r1[120] = 14;
		r1[121] = 14;
		r1[122] = 4;
		r1[123] = 4;
		this_yyr1 = r1;
		short r2[] = new short[124];
		r2[1] = 2;
		r2[2] = 2;
		r2[3] = 1;
		r2[4] = 2;
		r2[6] = 5;
		r2[7] = 2;
		r2[8] = 2;
		r2[9] = 1;
		r2[10] = 2;
		r2[11] = 1;
		r2[12] = 2;
		r2[13] = 2;
		r2[14] = 2;
		r2[15] = 5;
		r2[16] = 4;
		r2[17] = 2;
		r2[18] = 2;
		r2[19] = 1;
		r2[20] = 2;
		r2[21] = 1;
		r2[22] = 2;
		r2[23] = 1;
		r2[24] = 3;
		r2[25] = 4;
		r2[26] = 4;
		r2[27] = 5;
		r2[28] = 2;
		r2[29] = 1;
		r2[30] = 3;
		r2[31] = 1;
		r2[32] = 1;
		r2[33] = 1;
		r2[34] = 1;
		r2[35] = 1;
		r2[36] = 3;
		r2[37] = 1;
		r2[38] = 1;
		r2[39] = 1;
		r2[40] = 1;
		r2[41] = 1;
		r2[42] = 1;
		r2[43] = 1;
		r2[44] = 3;
		r2[45] = 3;
		r2[46] = 3;
		r2[47] = 3;
		r2[48] = 3;
		r2[49] = 3;
		r2[50] = 3;
		r2[51] = 2;
		r2[52] = 3;
		r2[53] = 3;
		r2[54] = 3;
		r2[55] = 3;
		r2[56] = 3;
		r2[57] = 3;
		r2[58] = 3;
		r2[59] = 3;
		r2[60] = 2;
		r2[61] = 5;
		r2[62] = 3;
		r2[63] = 4;
		r2[64] = 1;
		r2[65] = 3;
		r2[66] = 4;
		r2[67] = 4;
		r2[68] = 5;
		r2[69] = 3;
		r2[70] = 4;
		r2[71] = 3;
		r2[72] = 4;
		r2[73] = 6;
		r2[74] = 4;
		r2[75] = 8;
		r2[76] = 1;
		r2[77] = 1;
		r2[78] = 1;
		r2[79] = 3;
		r2[80] = 1;
		r2[81] = 3;
		r2[82] = 1;
		r2[83] = 3;
		r2[84] = 1;
		r2[85] = 1;
		r2[86] = 1;
		r2[87] = 3;
		r2[88] = 3;
		r2[89] = 3;
		r2[90] = 4;
		r2[91] = 1;
		r2[92] = 3;
		r2[93] = 1;
		r2[94] = 1;
		r2[95] = 3;
		r2[96] = 5;
		r2[97] = 1;
		r2[98] = 3;
		r2[99] = 5;
		r2[100] = 1;
		r2[101] = 4;
		r2[102] = 3;
		r2[103] = 2;
		r2[104] = 1;
		r2[105] = 4;
		r2[107] = 2;
		r2[108] = 1;
		r2[109] = 2;
		r2[110] = 1;
		r2[111] = 1;
		r2[112] = 1;
		r2[113] = 1;
		r2[114] = 1;
		r2[115] = 2;
		r2[116] = 1;
		r2[117] = 4;
		r2[118] = 1;
		r2[119] = 4;
		r2[120] = 4;
		r2[121] = 6;
		r2[122] = 1;
		r2[123] = 3;
		this_yyr2 = r2;
		this_yychk = new short[] { -1000, -1, -2, -3, 301, 277, 280, 279, 276, 287, 288, 291, 284, 281, 282, 283, 298,
				296, 299, 126, -7, -5, 289, 290, 292, 40, 257, 259, 274, 258, 262, 260, 263, 45, 33, -10, 275, 293, 294,
				-14, -15, 261, -25, -20, 38, -21, 300, 256, 59, -4, 261, -5, -5, 277, 287, 288, 291, 281, 298, -5, 261,
				-5, -8, 261, 58, -5, -5, 299, 43, 45, 42, 47, 271, 272, 273, 62, 60, 267, 268, 269, 270, 266, 265, 63,
				61, 91, 46, -5, -5, -5, 40, -8, 295, 40, 40, 40, 40, 91, -18, 35, 64, -7, 276, 44, 278, 40, 46, -9, -5,
				58, 58, -5, -5, -5, -5, -5, -5, -5, -5, -5, -5, -5, -5, -5, -5, -5, -5, -5, -5, -5, 261, 41, 41, -11,
				-5, 40, -12, 91, -12, 257, 259, 257, -11, -24, -22, -23, 45, 296, 43, 297, -11, -5, -19, 91, 257, 261,
				261, -6, -4, 41, 261, 44, -9, -9, 58, 58, 93, 41, 44, 41, -11, -13, 91, 123, -5, -13, 44, 41, 44, 41,
				41, 44, -23, 45, 33, 41, 93, -19, 257, 261, -7, 41, -5, -9, -5, -5, 41, -5, -17, -16, -5, -13, 93, 259,
				259, -11, 93, 44, 93, 44, 93, 44, 125, 41, 44, 41, 257, 261, -16, -5, 93, 93, 41 };
		short def[] = new short[223];
		def[0] = 106;
		def[1] = -2;
		def[3] = 3;
		def[5] = 106;
		def[6] = 106;
		def[7] = 9;
		def[8] = 34;
		def[9] = 11;
		def[10] = 106;
		def[12] = 106;
		def[13] = 19;
		def[15] = 21;
		def[16] = 23;
		def[17] = 106;
		def[18] = 106;
		def[20] = 29;
		def[21] = 31;
		def[22] = 32;
		def[23] = 33;
		def[24] = 35;
		def[25] = 106;
		def[26] = 37;
		def[27] = 38;
		def[28] = 39;
		def[29] = 40;
		def[30] = 41;
		def[31] = 42;
		def[32] = 43;
		def[33] = 106;
		def[34] = 106;
		def[35] = 64;
		def[39] = 76;
		def[40] = 77;
		def[41] = 78;
		def[42] = 118;
		def[43] = 104;
		def[44] = 116;
		def[46] = 1;
		def[47] = 2;
		def[48] = 106;
		def[49] = 4;
		def[50] = 122;
		def[51] = 7;
		def[52] = 8;
		def[53] = 10;
		def[54] = 12;
		def[55] = 14;
		def[56] = 17;
		def[57] = 22;
		def[58] = 28;
		def[59] = 13;
		def[61] = 18;
		def[62] = 20;
		def[63] = 80;
		def[64] = 106;
		def[67] = 106;
		def[68] = 106;
		def[69] = 106;
		def[70] = 106;
		def[71] = 106;
		def[72] = 106;
		def[73] = 106;
		def[74] = 106;
		def[75] = 106;
		def[76] = 106;
		def[77] = 106;
		def[78] = 106;
		def[79] = 106;
		def[80] = 106;
		def[81] = 106;
		def[82] = 106;
		def[83] = 106;
		def[84] = 106;
		def[85] = 106;
		def[86] = 107;
		def[88] = 51;
		def[89] = 60;
		def[90] = 106;
		def[95] = 106;
		def[96] = 106;
		def[97] = 106;
		def[98] = 103;
		def[99] = 93;
		def[100] = 94;
		def[101] = 30;
		def[102] = 34;
		def[104] = 5;
		def[107] = 24;
		def[108] = 91;
		def[109] = 106;
		def[110] = 106;
		def[112] = 44;
		def[113] = 45;
		def[114] = 46;
		def[115] = 47;
		def[116] = 48;
		def[117] = 49;
		def[118] = 50;
		def[119] = 52;
		def[120] = 53;
		def[121] = 54;
		def[122] = 55;
		def[123] = 56;
		def[124] = 57;
		def[125] = 58;
		def[126] = 59;
		def[128] = 62;
		def[130] = 79;
		def[131] = 36;
		def[132] = 65;
		def[134] = 82;
		def[135] = 106;
		def[136] = 69;
		def[137] = 106;
		def[138] = 71;
		def[144] = 113;
		def[145] = 114;
		def[146] = -2;
		def[147] = 108;
		def[148] = 110;
		def[149] = 112;
		def[152] = 102;
		def[154] = 97;
		def[155] = 100;
		def[156] = 123;
		def[157] = 106;
		def[159] = 16;
		def[160] = 81;
		def[161] = 106;
		def[162] = 25;
		def[163] = 26;
		def[164] = 106;
		def[165] = 106;
		def[166] = 63;
		def[167] = 66;
		def[168] = 106;
		def[169] = 67;
		def[171] = 70;
		def[172] = 106;
		def[173] = 106;
		def[175] = 72;
		def[177] = 74;
		def[179] = 119;
		def[180] = 120;
		def[181] = 106;
		def[182] = 115;
		def[183] = 111;
		def[184] = 109;
		def[185] = 105;
		def[186] = 117;
		def[187] = 101;
		def[190] = 6;
		def[191] = 15;
		def[192] = 92;
		def[193] = 27;
		def[194] = 61;
		def[195] = 83;
		def[196] = 68;
		def[199] = 86;
		def[200] = 84;
		def[201] = 85;
		def[202] = 89;
		def[206] = 95;
		def[208] = 98;
		def[210] = 90;
		def[211] = 106;
		def[212] = 88;
		def[213] = 73;
		def[214] = 106;
		def[215] = 121;
		def[218] = 87;
		def[220] = 96;
		def[221] = 99;
		def[222] = 75;
		this_yydef = def;
	}
}
