/*
 * Evaluates the arithmetic text of one simulated Java expression and parses argument lists for
 * constructor and method calls. evaluate scans tokens left to right with a value stack and an
 * operator stack. It applies a stacked operator once a following operator of no higher precedence
 * or a closing parenthesis arrives. Operands are numeric literals or double variables looked up in
 * the owning block, and any operand that cannot be resolved counts as 0. newValue and
 * makeMoveString fill the params array and a formatted argument string, which setConstructorValues
 * and setMethodValues then copy into variables, so one of the former must run first.
 */
import Jeli.Utility;

import java.util.StringTokenizer;
import java.util.Vector;

public class JavaExpression {
	public static final int TYPE_INT = 0;
	public static final int TYPE_DOUBLE = 1;
	public static final int TYPE_BOOLEAN = 2;
	public static final int TYPE_OBJECT = 3;
	public static final int TYPE_NEW = 4;

	/**
	 * Expression text, trimmed by the constructor.
	 */
	public String string;
	public JavaSimulationBlock block;
	public int type;
	/**
	 * Last parsed argument list as text shaped like (a,b), each value formatted by
	 * JSController.getDoubleString; params holds the same values in order.
	 */
	private String moveString;
	private double[] params;
	private JSController jsController;
	/**
	 * Set only when the whole expression is a name that resolves to an object variable in block;
	 * null otherwise.
	 */
	private JavaSimulationVariable objectVariable = null;


	/**
	 * When true, showStacks logs both stacks and the current token at each step of evaluate and
	 * evaluate1.
	 */
	private boolean traceStacks = true;
	/**
	 * block must be assigned before setObjectVariable, which looks the name up in it; a null s
	 * throws on trim.
	 */
	public JavaExpression(int type, String s,JavaSimulationBlock block,
	                      JSController jsController) {
		this.type = type;
		string = s.trim();
		this.block = block;
		this.jsController = jsController;
		setObjectVariable();
	}
	public JavaSimulationVariable getObjectVariable() {
		return objectVariable;
	}

	/**
	 * Leaves objectVariable null for empty text, text not starting with a letter, an unknown name
	 * or a non-object variable.
	 */
	private void setObjectVariable() {
		if(string.length() == 0)
			return;
		
		if(Character.isLetter(string.charAt(0)) == false)
			return;
			
		if(string.indexOf("+-*/") >= 0)
			return;
			
		JavaSimulationVariable var = block.findVariableFromName(string);
		if(var == null)
			return;
		
		if(var.isObject() == false)
			return;
		
		objectVariable = var;
	
	}
	
	/**
	 * For a TYPE_NEW text such as "Point(3, 4)", takes what lies between the first '(' and the
	 * next ')', here "3, 4", and parses it into params and moveString, then returns 0. It returns
	 * -1, leaving params unchanged, if the type differs or a parenthesis is missing; the class
	 * name is only logged.
	 */
	public int newValue() {
		if(type != TYPE_NEW)
			return -1;
		int parenIndex = string.indexOf('(');
		if(parenIndex == -1)
			return -1;
		String className = string.substring(0,parenIndex).trim();
		displayMessage("   class name is !"+className+"!");
		String paramString = string.substring(parenIndex+1);
    parenIndex = paramString.indexOf(")");
		if(parenIndex == -1)
			return -1;
		paramString = paramString.substring(0,parenIndex).trim();
		
		displayMessage("   param string is !"+paramString+"!");
		moveString = getParameters(paramString);
		return 0;
			
	}
		
	/**
	 * Splits on commas, trims each part and resolves it with getValue, so "x, 2" gives params
	 * {value of x, 2.0}. An empty string gives an empty params array and an empty moveString with
	 * no parentheses; each call replaces params.
	 */
	private String getParameters(String string) {
		String moveString = "";
		
		displayMessage("paramString is !"+string+"!");
		StringTokenizer stk = new StringTokenizer(string,",");
		Vector paramList = new Vector();
		while(stk.hasMoreTokens()) {
			String param = stk.nextToken().trim();
			Double paramValue = new Double(getValue(param));
			paramList.addElement(paramValue);
			if(moveString.length() == 0)
				moveString = "(";
			else
				moveString = moveString+",";
			moveString = moveString+JSController.getDoubleString(paramValue);
			}
		if(moveString.length() > 0)
				moveString = moveString+")";
		params = new double[paramList.size()];
		for(int i=0; i<paramList.size(); i++)
			params[i] = ((Double)paramList.elementAt(i)).doubleValue();
		return moveString;
		
	}
	
	/**
	 * Assigns params[i] to the i-th constructor variable chosen by signiture; params must already
	 * be filled by newValue or makeMoveString.
	 */
	public void setConstructorValues(JavaSimulationObject obj,
			                             JSSigniture[] signiture) {
		for(int i=0; i<params.length; i++) {
			obj.getConstructorVariable(i,signiture).setValue(params[i]);
		}
	}
	
	/**
	 * Treats the whole expression text as a comma-separated argument list.
	 */
	public String makeMoveString() {
		moveString = getParameters(string);
		return moveString;
	}
	
	/**
	 * Assigns params[i] to the block's i-th variable, in order.
	 */
	public void setMethodValues(JavaSimulationBlock block) {
		for(int i=0; i<params.length; i++) {
			block.getVariable(i).setValue(params[i]);
		}
	}
	
	public String getMoveString() {
		return moveString;
	}
	
	public String evaluateToString() {
		double val = evaluate();
		//assume it is a double for now
		return JSController.getDoubleString(val);
	}
	
	/**
	 * Delimiters come back as tokens, so "2+3*4" yields 2, +, 3, *, 4. + is pushed, and * is
	 * pushed above it because + binds less tightly. At the end * gives 12, then + gives 14.
	 */
	public double evaluate() {
		StringTokenizer stk = new StringTokenizer(string," +-*/()",true);
		DoubleStack valueStack = new DoubleStack();
		StringStack opStack = new StringStack();
		String tok;
		String op;
		double val1,val2;
		boolean lastTokenLeftParen = true;
		while(stk.hasMoreTokens()) {
			tok = stk.nextToken();
			showStacks(tok,valueStack,opStack);
			
			// Blank tokens are skipped; anything that is not an operator or parenthesis is treated
			// as a value.
			if(tok.equals(" ")) ;
			
			else if (isValue(tok))
				valueStack.push(getValue(tok));
				
			else if(tok.equals("("))
				opStack.push("(");
				
			else if(tok.equals(")")) {
				// Applies stacked operators until the matching '(' is popped and discarded.
				while((op=opStack.pop()).equals("(") == false) {
					val1 = valueStack.pop();
					val2 = valueStack.pop();
					valueStack.push(operate(val1,val2,op));
				}	
			}
			else 	if(isOperator(tok)) {
				showStacks(tok,valueStack,opStack);
				// Reduces while the stacked operator binds at least as tightly, which makes equal
				// precedence left-associative: in "8-3-2" the first - gives 5 before the second is
				// pushed, so the result is 3.
				while((op=opStack.getTop()) != null &&
					                       higherPrecedence(op,tok)) {
					op = opStack.pop();
					val1 = valueStack.pop();
					val2 = valueStack.pop();
					valueStack.push(operate(val1,val2,op));
				}
				// A + or - at the start or right after '(' is unary: pushing 0 first turns "-3"
				// into 0-3.
				if(lastTokenLeftParen &&
				                 (tok.equals("+") || tok.equals("-")))
						valueStack.push(0);
				opStack.push(tok);
			}
			lastTokenLeftParen = tok.equals("(");
		}
		showStacks("",valueStack,opStack);
		// Remaining operators are applied top-down until pop returns null on an empty stack; a
		// missing operand pops as 0, and an empty expression returns 0.
		while((op=opStack.pop()) != null) {
			showStacks("",valueStack,opStack);
			val1 = valueStack.pop();
			val2 = valueStack.pop();
			valueStack.push(operate(val1,val2,op));
		}
		showStacks("",valueStack,opStack);
		
		return valueStack.pop();
	
	}
	
	private void showStacks(String tok, DoubleStack dStack, StringStack sStack) {
		if(traceStacks)
			displayMessage("["+sStack+" ] ["+dStack+"] "+tok); 
	} 
	
	private void showStacks(String tok, ValStack dStack, StringStack sStack) {
		if(traceStacks)
			displayMessage("["+sStack+" ] ["+dStack+"] "+tok); 
	} 
	
	
	
	private double getValue1(String s) {
		displayMessage("   Getting value of "+s);
    double val = getValue(s);
    displayMessage("   Got value "+val);
    return val;
	}
	
	/**
	 * Only text starting with a digit is parsed as a literal, so ".5" is looked up as a name; bad
	 * literals, unknown names and non-double variables each log a message and give 0.
	 */
	private double getValue(String s) {
		if(s.length() == 0)
			return 0;
		char leading = s.charAt(0);
		if(Character.isDigit(leading) == true) {
			try {
			  return Double.valueOf(s).doubleValue();
		  }
		  catch(NumberFormatException e) {
		  	displayMessage("Invalid double: "+s);
		  	return 0;
		  }
		}
		
		
		VariableDescriptor var = block.findVariable(s);
		if(var == null) {
			displayMessage("Could not decode string expression !"+
			                   s+"!"+" in block "+block.getName());
			return 0;
		}
		if(var.getVariable().isDouble() == false) {
			displayMessage("Not a double variable");
			return 0;
		}
		else
			return var.getVariable().getDoubleValue();
		
	}
	
		
	
	
	private boolean isOperator(String s) {
		return (s.equals("+") || s.equals("-") ||
		         s.equals("*") || s.equals("/"));
	}
	
	private boolean isValue(String s) {
		return isOperator(s) == false && s.equals("(") == false && s.equals(")") == false;
	}
	
	/**
	 * True unless op1 is + or - and op2 is * or /; a non-operator such as "(" gives false, so
	 * reductions stop at an open parenthesis.
	 */
	private boolean higherPrecedence(String op1,String op2) {
		if(isOperator(op1) && isOperator(op2)) {
  	  boolean firstAdd = (op1.equals("+") || op1.equals("-"));
  	  boolean secondMult = (op2.equals("*") || op2.equals("/"));
  	  return !(firstAdd && secondMult);
  	}
  	else
    	return false; 			
	}
	
	/**
	 * val1 is the operand popped first, the right-hand one, so - and / reverse the order: with 8
	 * then 3 pushed, val1 is 3 and "-" gives 8-3=5. Any other op gives 0.
	 */
	private double operate(double val1, double val2,String op) {
		if(op.equals("+"))
			return val1 + val2;
		if(op.equals("-"))
			return val2 - val1;
		if(op.equals("*"))
			return val1 * val2;
		if(op.equals("/"))
			return val2 / val1;
		else
			return 0;
	}
	
	// not implemented: always yields null
	private Object operate(Object val1, Object val2, String op) {

	return null;
		
	}
	
	/**
	 * Same scan as evaluate, but operands are kept as objects in a ValStack and combined through
	 * the object overload of operate.
	 */
	public Object evaluate1() {
		StringTokenizer stk = new StringTokenizer(string," +-*/()",true);
		ValStack valueStack = new ValStack();
		StringStack opStack = new StringStack();
		String tok;
		String op;
		Object val1,val2;
		boolean lastTokenLeftParen = true;
		while(stk.hasMoreTokens()) {
			tok = stk.nextToken();
			showStacks(tok,valueStack,opStack);
			if(tok.equals(" ")) ;
			else if (isValue(tok))
				valueStack.push(getValue(tok));
			else if(tok.equals("("))
				opStack.push("(");
			else if(tok.equals(")")) {
				while((op=opStack.pop()).equals("(") == false) {
					val1 = valueStack.pop();
					val2 = valueStack.pop();
					valueStack.push(operate(val1,val2,op));
				}	
			}
			
			else 	if(isOperator(tok)) {
				showStacks(tok,valueStack,opStack);
				while((op=opStack.getTop()) != null &&
					                       higherPrecedence(op,tok)) {
					op = opStack.pop();
				  val1 = valueStack.pop();
					val2 = valueStack.pop();
					valueStack.push(operate(val1,val2,op));
				}
				if(lastTokenLeftParen &&
				                 (tok.equals("+") || tok.equals("-")))
						valueStack.push(0);
				opStack.push(tok);
			}
			lastTokenLeftParen = tok.equals("(");
		}
		showStacks("",valueStack,opStack);
		while((op=opStack.pop()) != null) {
			showStacks("",valueStack,opStack);
			val1 = valueStack.pop();
			val2 = valueStack.pop();
			valueStack.push(operate(val1,val2,op));
		}
		showStacks("",valueStack,opStack);
		
		return valueStack.pop();
	
	}
	/**
	 * Operator stack over a Vector whose top is its last element; getTop and pop return null when
	 * empty, which ends the final loops in evaluate.
	 */
	private class StringStack {
		Vector v;
		public StringStack() {v = new Vector();}
		public String getTop() {
			if(v.size() == 0)
				return null;
			else
				return (String)v.elementAt(v.size()-1);
		}
		public String pop() {
			if(v.size() == 0)
				return null;
			String s = (String)v.elementAt(v.size()-1);
			v.removeElementAt(v.size()-1);
			return s;
		}
		public void push(String s) {
			v.addElement(s);
		}
		public String toString() {
			String s = "";
			for(int i=0; i<v.size(); i++) {
				s = s+v.elementAt(i);
				if (i < v.size()-1)
					s = s+", ";
			}
			return s;
		}
	}
	
	/**
	 * pop on an empty stack returns 0 instead of failing.
	 */
	private class DoubleStack {
		Vector v;
		public DoubleStack() {v = new Vector();}
		public double pop() {
			if(v.size() == 0)
				return 0;
			Double d = (Double)v.elementAt(v.size()-1);
			v.removeElementAt(v.size()-1);
			return d.doubleValue();
		}
		public void push(double d) {
			v.addElement(new Double(d));
		}
		public String toString() {
			String s = "";
			for(int i=0; i<v.size(); i++) {
				s = s+((Double)v.elementAt(i)).doubleValue();
				if (i < v.size()-1)
					s = s+", ";
		  }
		  return s;
	  }
	}
	
	
	
	/**
	 * Object stack; the primitive push overloads box their argument, and pop returns null when
	 * empty.
	 */
	private class ValStack {
		Vector v;
		public ValStack() {v = new Vector();}
		public Object pop() {
			if(v.size() == 0)
				return null;
			Object d = v.elementAt(v.size()-1);
			v.removeElementAt(v.size()-1);
			return d;
		}
		public void push(Object x) {
			v.addElement(x);
		}
		public void push(double d) {
			v.addElement(new Double(d));
		}
		public void push(int n) {
			v.addElement(new Integer(n));
		}
		public void push(boolean f) {
			v.addElement(new Boolean(f));
		}
		public String toString() {
			String s = "";
			for(int i=0; i<v.size(); i++) {
				s = s+v.elementAt(i);
				if (i < v.size()-1)
					s = s+", ";
		  }
		  return s;
	  }
	}
	
	
	
	
	/**
	 * Logs under the JSController.MT_EXPRESSION message category.
	 */
	private void displayMessage(String s) { 
		Utility.displayMessage(JSController.MT_EXPRESSION,s); 
	}
}
