/*
 * Runs a parsed Program against a Context: installs the engine's socket and MVEL parser context
 * when they are set, evaluates each expression in order, then returns the context's result.
 */
package jes.tools.calc;

import org.mvel2.ParserContext;

public class Engine {
	Socket socket;
	ParserContext parserContext;
	
	public Engine(Socket socket,ParserContext parserContext)
	{
		this.socket = socket;
		this.parserContext = parserContext;
	}

	public Result calc(Program program, Context context) {
		if (this.socket != null) {
			context.setCurrentSocket(this.socket);
		}
		if(this.parserContext!=null)
		{
			context.setCurrentParserContext(this.parserContext);
		}
		for (Expression exp : program) {

			context = exp.eval(context);
		}

		return context.getResult();
	}
}
