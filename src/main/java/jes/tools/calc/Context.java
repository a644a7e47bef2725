/*
 * Besides the HashMap contents, each instance keeps a newest-first stack of assignments and the
 * last assigned value that is not an exception. The Socket and ParserContext fields are transient,
 * so they are not kept if the context is serialized.
 */
package jes.tools.calc;

import java.util.HashMap;
import java.util.LinkedList;

import org.mvel2.ParserContext;

/**
 * 一次计算(Program)的变量表.
 * 
 * 每次 put 都作为一条赋值记录压栈; Expression 执行前压入标记, 执行后弹出到标记为止,
 * 得到本表达式改过的变量, 交给 Socket.afterExpression.
 * 另外保存当前的 Socket 和 MVEL ParserContext.
 */
public class Context extends HashMap<String, Object> {

	private static final long serialVersionUID = -2164623196785218035L;

	/** Expression 执行失败时异常保存在这个变量中 */
	private static final String EXCEPTION_VAR = "e";

	private transient Socket currentSocket;
	private transient ParserContext currentParserContext;
	// 内部类 Map.Entry 会遮住 import 的 Entry, 必须写全名
	private final LinkedList<jes.tools.Entry<String, Object>> varStack = new LinkedList<jes.tools.Entry<String, Object>>();
	private Object lastValue;

	/**
	 * 赋值并记录到赋值栈
	 */
	@Override
	public Object put(String key, Object value) {
		// An entry is pushed even when the key already exists, so assigning x twice leaves two
		// entries: the stack records assignments, not variables.
		varStack.push(new jes.tools.Entry<String, Object>(key, value));
		// Storing an exception under e leaves lastValue unchanged, so a failed expression does not
		// replace the previous result value.
		if (!EXCEPTION_VAR.equals(key)) {
			lastValue = value;
		}
		return super.put(key, value);
	}

	public void pushVar4Expression(jes.tools.Entry<String, Object> var) {
		varStack.push(var);
	}

	/**
	 * @return 最近的一条赋值记录, 栈空时返回null
	 */
	public jes.tools.Entry<String, Object> popVar4Expression() {
		// poll removes from the head, where push adds, so entries come back newest first.
		return varStack.poll();
	}

	public Socket getCurrentSocket() {
		return currentSocket;
	}

	public void setCurrentSocket(Socket socket) {
		this.currentSocket = socket;
	}

	public ParserContext getCurrentParserContext() {
		return currentParserContext;
	}

	public void setCurrentParserContext(ParserContext parserContext) {
		this.currentParserContext = parserContext;
	}

	/**
	 * @return 计算结果: value 为最后一次赋的值, excaption 为表达式失败时的异常(变量"e")
	 */
	public Result getResult() {
		Result result = new Result();
		result.setValue(lastValue);
		Object e = super.get(EXCEPTION_VAR);
		if (e instanceof Exception) {
			result.setExcaption((Exception) e);
		}
		return result;
	}
}
