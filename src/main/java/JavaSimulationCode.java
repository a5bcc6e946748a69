import Jeli.Utility;

import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Point;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Controls display of a simple statement.
 *
 * Values may be doubles or object references.
 * Initialization expression - display value in box, which is
 *    replaced by arrow if object reference.
 * Return expression - display actual result in box (object reference is arrow).
 */

public class JavaSimulationCode implements StaticallyDefined
{
   public static final int TYPE_START_BLOCK = 0;
   public static final int TYPE_SIMPLE_CALL = 1;
   public static final int TYPE_RETURN_EXPRESSION = 2;
   public static final int TYPE_RETURN_CALL = 3;
   public static final int TYPE_ASSIGN_EXPRESSION = 4;
   public static final int TYPE_ASSIGN_OBJECT = 5;
   public static final int TYPE_ASSIGN_CALL = 6;
   public static final int TYPE_ASSIGN_NEW = 7;
   public static final int TYPE_ASSIGN_VARIABLE_PENDING = 8;
   public static final int TYPE_PRINT = 9;
   public static final int TYPE_BAD = 10;

   /**
    * Shared by all instances and starts at 1.
    */
   private static int globalSerialNumber = 1;

      // used to uniquely identify a statement block
   private int serialNumber;

      // string name for statement.
      // if start block (currently not used)
      // if return then "Return"
   private String name;

      // object of statement (meaning depends on type)
      // if start block - JavaSimulationBlock of block
      // if return then string expression
   private Object operand;

      // maximum bottom left (e.g. for black lines connecting)
   private Point endPoint = new Point(0, 0);

      // maximum width to provide space for next statement block
   private int maxWidth;

      // how far display protrudes above bottom of box.
      // used for formatting of arrows
      // value is MaxAscent()/3
   private int endUp;

      // useBox is flag telling whether or not the box
      // with the current value should be displayed
   private boolean useBox = false;

      // boxString is the text shown in the value box
   private String boxString = "  ";

      // boxCenter is center of last displayed box
   private Point boxCenter;

   private JavaSimulationObject objectValue = null;

   private JSController jsController;

   private int detailedType;
   private JavaSimulationObject object = null;
   private JavaSimulationBlock block = null;

      // set when the code is supposed to make a new object
   private JavaSimulationObject createdObject = null;

      // startY and endY define the bounds of the box at the
      // current scale
   private int startY = 0;
   private int endY = 0;


   private int offset;

   private boolean containsMethodCall = false;

   private MethodCallDescriptor mcd = null;


   private String paramString;
   private String variableName;
   private String methodName;

   private String prefix = "";

   private boolean uninitialized = true;

   private String fixedParamString;
   private String fullMethodName;

   private JavaSimulationBlock calledMethod;


      // signiture of the parameters passed by this method call (or constructor)
   private JSSigniture[] signiture = null;

      // store values for method calls inside any expression
      // holes in value string are stored in methodValues
   private int methodCallCount = 0;
   private String[] methodCalls;	// string of method calls
   private String[] methodValues;	// current values to substitute
   private String[] otherTokens;

   private boolean stringExpressionFlag = false;
   
   private String displayString = null;


   /**
    * Create a statement block.
    * @param s String of statement "Return" or expression like "a+1.5"
    * @param ty int type of statement
    * @param o Object depends on type (currently either String or JavaSimulationBlock)
    * @param jc JavaSimulationController
    */
   public JavaSimulationCode(String s, int ty, Object o, JSController jc)
   {
       name = s;
       detailedType = ty;
       operand = o;
       jsController = jc;
       boxCenter = new Point(0, 0);
       // Serial numbers come from a static counter. They are unique only until
       // resetStaticVariables restarts it at 1.
       serialNumber = globalSerialNumber++;

       // containsMethodCall must be set before setNumParams, which returns early unless it is true
       // or the type is TYPE_ASSIGN_NEW. Print statements skip both steps, so their call fields
       // stay unset.
       if (detailedType != TYPE_PRINT)
       {
          checkForMethodCall();
          setNumParams();
       }

       jsController.registerCode(this);
	}


	public static void resetStaticVariables()
	{
	   globalSerialNumber = 1;
	}


   public boolean staticallyDefined()
   {
      // block is null until setObjectAndBlock is called, and stays so for a statement of a method
      // that did not parse; such a statement is not statically defined, as a block without object.
      return block != null && block.staticallyDefined();
   }


   public int getMethodCallCount()
   {
      return methodCallCount;
   }

   /**
    * Do the original parsing of a simple output statement (return value
    * or simple expression.
    * A method call will be in form "something(something)", or in expression
    * form "a+b*x+getValue(12.7)+c".
    * If an expression has other term that is a single object variable, it
    * is replaced by "a.toString()".
    * Tokenizing on "+" should work ok, but parentheses might not be balanced!
    */
   public void handleMethodCalls()
   {
      if (operand == null)
         return;
      String s = (String) operand;
      s = s.trim();
      if (s.length() == 0)
         return;

      displayMessage("Checking for method calls in " + s);

      StringTokenizer stk = new StringTokenizer(s, "+");

         // find out how many method calls exist in expression.
      int numCalls = 0;
      while (stk.hasMoreTokens())
      {
         String tok = stk.nextToken().trim();
         String newTok = checkTokenForMethodCall(tok);
         if (newTok != null)
         {
            displayMessage("    Found method call: " + tok);
            numCalls++;
         }
      }

      if (numCalls == 0)
         return;

      methodCallCount = numCalls;
      // otherTokens has one more slot than methodCalls. Slot i holds the non-call text before call
      // i, and the last slot holds the text after the final call. For "a+getX(1)+b+c" this gives
      // otherTokens {"a", "b+c"} and methodCalls {"getX(1)"}.
      otherTokens = new String[numCalls + 1];
      methodCalls = new String[numCalls];
      methodValues = new String[numCalls];

      displayMessage("  Number of calls found: " + numCalls);

      // This second pass tokenizes the same string again and relies on the count from the first
      // pass. checkTokenForMethodCall gives the same answers both times, so the nextToken call in
      // the inner loop below always reaches another call token.
      stk = new StringTokenizer(s, "+");

      for (int i = 0; i < numCalls; i++)
      {
         String otherTok = "";
         String tok = stk.nextToken().trim();

         String newTok;
         // Consecutive non-call tokens are joined back with "+", so each slot keeps the text
         // between calls, trimmed of surrounding spaces.
         while ((newTok = checkTokenForMethodCall(tok)) == null)
         {
            if (otherTok.length() == 0)
               otherTok = tok;
            else
               otherTok += "+" + tok;

            tok = stk.nextToken().trim();
         }

         otherTokens[i] = otherTok;
         methodCalls[i] = newTok;
         // methodValues starts as the call text itself, so getValueString shows the call until a
         // value is set.
         methodValues[i] = newTok;
      }

	   String otherTok = "";
	   while (stk.hasMoreTokens())
	   {
		  String tok = stk.nextToken().trim();
	      if (otherTok.length() == 0)
	         otherTok = tok;
	      else
	         otherTok += "+" + tok;

	   }
	   otherTokens[numCalls] = otherTok;

	   showMethodTokens();
   }

   /**
    * Check out individual token, handles void method call,
    * prim method call, prim variable, and object variable.
    * Only returns values for calls or object variables.
    * @param s String single token (no expressions)
    * @return String if method call or object variable,
    *                toString() call of variable.
    */
   private String checkTokenForMethodCall(String s)
   {
      if (s.length() == 0)
         return null;
      char firstChar = s.charAt(0);
      // A token must start with a letter, so numbers, quoted strings and parenthesised terms never
      // count.
      if (!Character.isLetter(firstChar))
         return null;

      // A token containing "(" counts as a call unchanged. Without one, only a non-array object
      // variable found in block counts, and it is rewritten as a toString call. For example, an
      // object variable "p" becomes "p.toString()".
      if (s.indexOf("(") == -1)
      {
            // no parentheses, see if it is an object variable
         if (block == null)
            return null;
         JavaSimulationVariable var = block.findVariableFromName(s);
         if (var == null)
            return null;
         if (var.isArray())
            return null;
         if (var.isObject())
            return s+".toString()";

         return null;
      }

      return s;
   }


      /**
       * Set the current value of the nth method call.
       */
   public void setMethodValue(double x, int n)
   {
      if (n < 0)
         return;
      if (n >= methodCallCount)
         return;

      // An index outside 0..methodCallCount-1 is ignored. This also covers the case where no calls
      // were found and the arrays are still null.
      methodValues[n] = JSController.getDoubleString(x);
   }


   public String getMethodCallString(int n)
   {
      if (n < 0)
         return null;
      if (n >= methodCallCount)
         return null;

      return methodCalls[n];
   }

      /**
       * Set the current value of the nth method call.
       */
   public void setMethodCallValue(Double d, int n)
   {
      if (n < 0)
         return;
      if (n >= methodCallCount)
         return;

      methodValues[n] = JSController.getDoubleString(d);
   }


   public void setMethodCallValue(String s, int n)
   {
      if (n < 0)
         return;
      if (n >= methodCallCount)
         return;

      // The quotes make a String result read as a literal once it is substituted into the
      // expression.
      methodValues[n] = "\""+s+"\"";
   }


   public String getValueString()
   {
      // When no calls were found, the operand is returned unchanged.
      if (methodCallCount == 0)
         return (String) operand;

      String s = "";

      // Rebuilds the expression with the current values in place of the calls, joining parts with
      // "+" and skipping empty non-call parts. With otherTokens {"a", ""} and methodValues
      // {"3.0"}, the result is "a+3.0".
      for (int i = 0; i < methodCallCount; i++)
      {
         if (otherTokens[i].length() > 0)
         {
            if (s.length() > 0)
               s += "+";
            s += otherTokens[i];
         }
         if (s.length() > 0)
            s += "+";
         s += methodValues[i];
      }

      if (otherTokens[methodCallCount].length() > 0)
         s += "+" + otherTokens[methodCallCount];

      return s;
   }


   private void showMethodTokens()
   {
      if (methodCallCount == 0)
         return;

      for (int i = 0; i < methodCallCount; i++)
      {
         displayMessage(i+"!: !"+otherTokens[i]+"!");
         displayMessage(i+": !"+methodCalls[i]+"!");
      }

      displayMessage("   !"+otherTokens[methodCallCount]+"!");
      displayMessage("Full string: !"+getValueString()+"!");
   }


   public void setCreatedObject(JavaSimulationObject jso)
   {
       createdObject = jso;
   }

   public JavaSimulationObject getCreatedObject()
   {
       return createdObject;
   }


   /**
    * Returns new JavaSimulationCode object for return statement.
    * @param o Object is String of return statement.
    */
   public static JavaSimulationCode makeReturnCode(Object o, JSController jc)
   {
       int ty;
       boolean stringExpression = false;
       String str = (String) o;
       if (checkForMethodCallType(str))
           ty = TYPE_RETURN_CALL;
       else
       {
           ty = TYPE_RETURN_EXPRESSION;
           // Any double quote marks a string expression. checkForMethodCallType already returns
           // false for such operands, so they are never TYPE_RETURN_CALL.
           if (str.indexOf("\"") != -1)
              stringExpression = true;
       }

       JavaSimulationCode jscode = new JavaSimulationCode("Return", ty, o, jc);
       // The flag is set after construction, so nothing run by the constructor sees it.
       jscode.stringExpressionFlag = stringExpression;

       return jscode;
   }

   /**
    * Returns new JavaSimulationCode object for assign statement.
    * @param formName String form of assignment (name = ...).
    * @param operandString String operand of code.
    */
   public static JavaSimulationCode makeAssignCode(String formName, String operandString, JSController jc)
   {
      int ty;
      // A lone name such as "b" becomes TYPE_ASSIGN_VARIABLE_PENDING until fixType decides from
      // the variable's type.
      if (checkForMethodCallType(operandString))
         ty = TYPE_ASSIGN_CALL;
      else if (checkSingleVariable(operandString))
         ty = TYPE_ASSIGN_VARIABLE_PENDING;
      else
         ty = TYPE_ASSIGN_EXPRESSION;

      return new JavaSimulationCode(formName, ty, operandString, jc);
   }


   public JavaSimulationCodeState makeState()
   {
      return new JavaSimulationCodeState(useBox, uninitialized, boxString,
               objectValue, createdObject);
   }

   /**
    * Restores exactly the fields captured by makeState.
    */
   public void setState(JavaSimulationCodeState codeState)
   {
      useBox = codeState.useBox;
      uninitialized = codeState.uninitialized;
      boxString = codeState.boxString;
      objectValue = codeState.objectValue;
      createdObject = codeState.createdObject;
   }


   /**
    * Only useBox and uninitialized are reset here. boxString, objectValue and createdObject keep
    * their values. A start block also resets its nested block.
    */
   public void resetToInitialState()
   {
      useBox = false;
      uninitialized = true;
      if (detailedType == TYPE_START_BLOCK)
      {
         JavaSimulationBlock jsb = (JavaSimulationBlock) operand;
         jsb.resetToInitialState();
      }
   }

   /**
    * Return block if this is start of new block, otherwise return null.
    */
   public JavaSimulationBlock getBlockIfStart()
   {
      if (detailedType == TYPE_START_BLOCK)
         return (JavaSimulationBlock) operand;

      return null;
   }


   public JavaSimulationObject getObjectIfNew()
   {
      if (detailedType == TYPE_ASSIGN_NEW)
         return objectValue;
      else
          return null;
   }



   public int getSerialNumber()
   {
      return serialNumber;
   }


   public String detailedDescriptor()
   {
      switch(detailedType)
      {
      case TYPE_START_BLOCK:
         return "start block";

      case TYPE_SIMPLE_CALL:
         return "simple call: " + name;

      case TYPE_PRINT:
         return "println: " + (String) operand;

      case TYPE_RETURN_EXPRESSION:
         return "return expression: " + (String) operand;

      case TYPE_RETURN_CALL:
         return "return function call: " + (String) operand;

      case TYPE_ASSIGN_EXPRESSION:
         return "assign expression: " + name + " = " + (String) operand;

      case TYPE_ASSIGN_OBJECT:
         return "assign object: " + name + " = " + (String) operand;

      case TYPE_ASSIGN_CALL:
         return "assign function call: " + name + " = " + (String) operand;

      case TYPE_ASSIGN_VARIABLE_PENDING:
         return "assign variable pending";

      case TYPE_ASSIGN_NEW:
         return "assign new: " + name + " = " + (String) operand;

      case TYPE_BAD:
         return "bad code line";

      default:
         return "Unknown code statement";
      }
   }


   public JavaSimulationBlock getBlock()
   {
       return block;
   }

   public JavaSimulationObject getObject()
   {
       return object;
   }

   public void setObjectAndBlock(JavaSimulationObject jso, JavaSimulationBlock jsb, int n)
   {
      object = jso;
      block = jsb;
      offset = n;
      // An unqualified call takes the owning object into its descriptor, so the descriptor is
      // built only once the object is known.
      if (containsMethodCall)
         makeMethodCallDescriptor();
      // A start block passes the same object down and records this block as the parent of the
      // nested block.
      if (detailedType == TYPE_START_BLOCK)
      {
         JavaSimulationBlock newBlock = (JavaSimulationBlock) operand;
         newBlock.setObject(jso);
         newBlock.setSuperBlock(jsb);
      }
   }


   /**
    * Checks to see if this code may contain a method call.
    * Must have substring "(" and the string before it must
    * contain no operators.
    * A string literal in the expression negates method call.
    */
   private static boolean checkForMethodCallType(String s)
   {
      if (s.indexOf("\"") != -1)
         return false;

      // For example, "getA(3)" and "b.getA()" pass. "a+f(2)" fails because "a+f" holds "+", and
      // "(x+1)" fails because nothing precedes the parenthesis.
      int ind = s.indexOf("(");
      if (ind == -1)
          return false;

      s = s.substring(0, ind).trim();
      if (s.length() == 0)
          return false;

         // not a method call if the text before the paren contains an operator
      ind = JSConfiguration.indexOfDelimitor(s, "+/-*");
      if (ind >= 0)
          return false;

      return true;
   }


   public boolean isPrint()
   {
      return detailedType == TYPE_PRINT;
   }

   public boolean isPrintln()
   {
      return detailedType == TYPE_PRINT && name.startsWith("System.out.println");
   }

   public boolean isReturnExpression()
   {
      return detailedType == TYPE_RETURN_EXPRESSION;
   }


   public boolean isReturnExpressionString()
   {
      return detailedType == TYPE_RETURN_EXPRESSION && stringExpressionFlag;
   }


   public boolean isSimpleCall()
   {
      return detailedType == TYPE_SIMPLE_CALL;
   }

   public boolean isReturnValue()
   {
      return detailedType == TYPE_RETURN_EXPRESSION
                || detailedType == TYPE_RETURN_CALL;
   }

   public boolean isNew()
   {
      return detailedType == TYPE_ASSIGN_NEW;
   }


   public void setUseBox(boolean f)
   {
      // Turning the box on or off also blanks its text and marks it uninitialised.
      uninitialized = true;
      boxString = "  ";
      useBox = f;
   }

   public void setBoxValue(Object o)
   {
      uninitialized = false;
      // Only a Double changes boxString, and only a JavaSimulationObject or null changes
      // objectValue; null clears it, so an object box shows the null marker rather than an arrow
      // to an earlier object. A Double does not clear an earlier objectValue.
      if (o instanceof Double)
         boxString = JSController.getDoubleString((Double) o);
      else if (o == null || o instanceof JavaSimulationObject)
         objectValue = (JavaSimulationObject) o;
   }

   public String getBoxValueString()
   {
      return boxString;
   }


   public void addStaticVariables(Vector v)
   {
      if (detailedType != TYPE_START_BLOCK)
         return;

      JavaSimulationBlock jsb = (JavaSimulationBlock) operand;
      jsb.addStaticVariables(v);
   }


   public int getMaxWidth()
   {
      return maxWidth;
   }


   public Point getEndPoint()
   {
      return endPoint;
   }


   public boolean isBlock()
   {
      return detailedType == TYPE_START_BLOCK;
   }


   public boolean isAssign()
   {
      return detailedType == TYPE_ASSIGN_CALL
             || detailedType == TYPE_ASSIGN_VARIABLE_PENDING
             || detailedType == TYPE_ASSIGN_EXPRESSION
             || detailedType == TYPE_ASSIGN_OBJECT
             || detailedType == TYPE_ASSIGN_NEW;
   }


   public boolean isAssignNew()
   {
      return detailedType == TYPE_ASSIGN_NEW;
   }


   public boolean isAssignObject()
   {
      return detailedType == TYPE_ASSIGN_OBJECT;
   }


   public boolean isAssignExpression()
   {
      return detailedType == TYPE_ASSIGN_EXPRESSION;
   }

   public boolean isAssignCall()
   {
      return detailedType == TYPE_ASSIGN_CALL;
   }


   public boolean isReturn()
   {
      return detailedType == TYPE_RETURN_EXPRESSION
                 || detailedType == TYPE_RETURN_CALL;
   }


   public boolean getContainsMethodCall()
   {
      return containsMethodCall;
   }


   public void checkForMethodCall()
   {
      containsMethodCall = detailedType == TYPE_SIMPLE_CALL
          || detailedType == TYPE_RETURN_CALL
          || detailedType == TYPE_ASSIGN_CALL;
   }

   private void setFixedParamString()
   {
      setNumParams();
   }


   /**
    * Parses the operand of a method call or new into
    * fullMethodName and fixedParamString.
    */
   private void setNumParams()
   {
      if (!containsMethodCall && detailedType != TYPE_ASSIGN_NEW)
         return;

      // For a simple call, name holds the method and operand holds only the parameter text.
      if (detailedType == TYPE_SIMPLE_CALL)
      {
         fixedParamString = (String) operand;
         fullMethodName = name;
      }
      else
      {
         String s = (String) operand;
         int ind = s.indexOf("(");
         if (ind == -1)
            return;
         // For example, "b.getA(2, x)" gives fullMethodName "b.getA" and fixedParamString "2, x".
         // A missing "(" leaves both fields as they were, and a missing ")" sets only
         // fullMethodName.
         fullMethodName = s.substring(0, ind);
         s = s.substring(ind+1);
         ind = s.indexOf(")");
         if (ind == -1)
            return;

         s = s.substring(0, ind).trim();
         fixedParamString = s;
      }

   }


   public JSSigniture[] getSigniture()
   {
      // The result is computed once and cached, so later changes to block or fixedParamString are
      // not reflected.
      if (signiture == null)
      {
         setSigniture();
      }

      return signiture;
   }

   /**
    * Derive based on fixedParamString and block.
    */
   private void setSigniture()
   {
         // toString has no parameters
      if (name.equals("toString"))
      {
         signiture = new JSSigniture[0];
         return;
      }

      setFixedParamString();
      signiture = JSSigniture.makeSigniture(fixedParamString, block);
   }


   /**
    * Returns true if sig is an exact match of this signiture.
    */
   public boolean checkSigniture(JSSigniture[] sig)
   {
      // Either side being null means no match, even when both are null.
      if (sig == null)
         return false;
      if (signiture == null)
         return false;
      if (sig.length != signiture.length)
         return false;
      for (int i = 0; i < sig.length; i++)
         if (!sig[i].equals(signiture[i]))
            return false;

      return true;
   }

   /**
    * Expects operand to be in form "array[n]".
    * Returns n if it is in that form, and -1 if not.
    */
   public int getCountFromOperand()
   {
      try
      {
         // Any failure yields -1 through the catch, such as a non-numeric index or an operand that
         // is not a String. For example, "arr[5]" gives 5 and "arr[]" gives -1.
         String oper = (String) operand;
         int index = oper.indexOf('[');
         if (index == -1)
            return -1;
         oper = oper.substring(index+1);
         index = oper.indexOf(']');
         if (index == -1)
            return -1;
         oper = oper.substring(0, index);
         return Integer.parseInt(oper);
      }
      catch (Exception e)
      {
         return -1;
      }

   }


   /**
    * Return method descriptor corresponding to call stored in s.
    */
   public MethodCallDescriptor parseMethodCallDescriptor(String s, JavaSimulationObject jso)
   {
      String variableName = null;
      Utility.displayMessage(JSController.MT_CODE, "Parsing method call !"+s+"!");
      int ind = s.indexOf("(");
      if (ind == -1)
         return null;
      String paramString = s.substring(ind+1);

      s = s.substring(0, ind);
      // Only the first "." splits, so "a.b.c(1)" gives variableName "a" and methodName "b.c".
      ind = s.indexOf(".");
      if (ind != -1)
      {
         variableName = s.substring(0, ind).trim();
         s = s.substring(ind+1);
      }

      ind = s.indexOf(")");
      String methodName;
      if (ind == -1)
         methodName = s.trim();
      else
         methodName = s.substring(0, ind).trim();

      ind = paramString.indexOf(")");
      if (ind == -1)
         paramString = "";
      else
         paramString = paramString.substring(0, ind).trim();

      MethodCallDescriptor mcd =
         new MethodCallDescriptor(variableName, methodName, paramString);

      // An unqualified call runs on the object passed in.
      if (variableName == null)
         mcd.object = jso;

      return mcd;
   }

   /**
    * Expects that s is of form
    * [identifier.]identifier(paramString)
    * e.g.     getA(3)
    * or       b.getA()
    * or       b.getA(2)
    */
   private void makeMethodCallDescriptor()
   {
      if (detailedType == TYPE_SIMPLE_CALL)
      {
         paramString = (String) operand;
         setVariableAndMethodName(name);
      }
      else
      {
         String s = (String) operand;

         int ind = s.indexOf("(");
         if (ind == -1)
            return;
         setVariableAndMethodName(s.substring(0, ind));

         paramString = s.substring(ind+1);

         ind = paramString.indexOf(")");
         if (ind == -1)
            paramString = "";
         else
            paramString = paramString.substring(0, ind).trim();
      }

      // A qualified call leaves mcd.object unset here.
      mcd = new MethodCallDescriptor(variableName, methodName, paramString);
      if (variableName == null)
         mcd.object = object;
   }

   /**
    * Assuming string is [vname.]identifier(...), set
    * member variable variableName to value of vname, if one exists.
    * Set member variable methodName to identifier from method call.
    */
   private void setVariableAndMethodName(String s)
   {
      // The variableName field is assigned only when a "." is present; otherwise it keeps what it
      // held before.
      int ind = s.indexOf(".");
      if (ind != -1)
      {
         variableName = s.substring(0, ind).trim();
         s = s.substring(ind+1);
      }

      ind = s.indexOf(")");
      if (ind == -1)
         methodName = s.trim();
      else
         methodName = s.substring(0, ind).trim();
   }


   /**
    * Returns true if operand is single variable string.
    */
   public boolean checkSingleVariable()
   {
      if (!(operand instanceof String))
          return false;

      String s = (String) operand;

      s = s.trim();

      // Any of space, +, -, *, / or a parenthesis rules out a single variable. So "a b" fails
      // while "a.b" and "a[2]" pass.
      if (JSConfiguration.indexOfDelimitor(s, " +-*/()") != -1)
          return false;

      return true;
   }

   /**
    * Returns true if s is single variable string.
    * Static version to check any string.
    */
   public static boolean checkSingleVariable(String s)
   {
      s = s.trim();

      if (JSConfiguration.indexOfDelimitor(s, " +-*/()") != -1)
          return false;

      return true;
   }


   /**
    * If this is a TYPE_ASSIGN_VARIABLE_PENDING, attempt to change the type depending
    * on the type of the variable in the specified block.
    * No effect if type is already other.
    * @param block JavaSimulationBlock context
    */
   public void fixType(JavaSimulationBlock block)
   {
      if (detailedType != TYPE_ASSIGN_VARIABLE_PENDING)
         return;

      displayMessage("Trying to change type of assignment "+name);
      displayMessage("Block is "+block);
      displayMessage("Block has name "+block.getName());
      displayMessage("variable is "+block.findVariable(name));
      // findVariable(name) must find the assigned name in block, or this line throws
      // NullPointerException. A variable that is neither double nor object leaves the code
      // pending.
      JavaSimulationVariable var = block.findVariable(name).getVariable();

      displayMessage("Variable is "+var.getName()+" with type "+var.getType());

      if (var.isDouble())
         detailedType = TYPE_ASSIGN_EXPRESSION;
      else if (var.isObject())
      {
         displayMessage("Changing code type to "+TYPE_ASSIGN_OBJECT);
         detailedType = TYPE_ASSIGN_OBJECT;
      }
      else
         displayMessage("!!!! Warning cannot change type of variable "+name);

      displayMessage("   detailedType now "+detailedType);
   }


   public String getName()
   {
      return name;
   }

   public Object getOperand()
   {
      return operand;
   }

      /**
       * Returns new block for new.
       */
   public JavaSimulationBlock getNewBlock()
   {
      return (JavaSimulationBlock) operand;
   }


   public void displaySignitureInfo()
   {
      System.out.println("Display Signiture Info for Code with serial number "+serialNumber);
      System.out.println("   signiture: "+JSSigniture.getString(signiture));
      if (containsMethodCall || detailedType == TYPE_ASSIGN_NEW)
         System.out.println("fullname=!"+fullMethodName+"! params=!"+fixedParamString+"!");
   }


   /**
    * Create a new object, and make sure the correct constructor is called.
    */
   public JavaSimulationObject createNewObject()
   {
      String operandString = (String) operand;
      int parenIndex = operandString.indexOf('(');
      if (parenIndex == -1)
         return null;
      // The class name is the text before "(". The constructor is then chosen by matching this
      // code's signiture.
      String className = operandString.substring(0, parenIndex).trim();
      JavaSimulationObject newObject = JSConfiguration.createClassFromName(className, jsController);

      setCalledBlock(newObject);

      return newObject;
  }

    /**
     * Set calledMethod given that object has just been created.
     * Code expression is stored in fullMethodName and fixedParamString.
     */
    private void setCalledBlock(JavaSimulationObject obj)
    {
        // calledMethod becomes null when no constructor matches.
        calledMethod = obj.getConstructor(getSigniture());
        if (calledMethod == null)
            System.out.println("Cannot find constructor for object with serial number "+obj.getSerialNumber()+" with name "+obj.getName()+" and signiture "+JSSigniture.getString(signiture));
    }


    /**
     * Look up called method (returned in calledMethod).
     * Code expression stored in fullMethodName and fixedParamString.
     */
    public void setCalledBlock()
    {
        if (!containsMethodCall)
            return;

        int index = fullMethodName.indexOf(".");
        String blockName;
        JavaSimulationObject obj;

        if (index == -1)
        {
            // Unqualified names are looked up on this code's own object.
            blockName = fullMethodName;
            obj = this.object;
        }
        else
        {
            String varName = fullMethodName.substring(0, index);
            blockName = fullMethodName.substring(index+1);
            displayMessage("  Variable is !"+varName+"! and block is !"+blockName+"!");
            // "super" resolves to the base-class object of this code's object. Any other prefix
            // must name a variable in block that holds an object, or a class with static methods.
            if (varName.equals("super"))
            {
               obj = this.object.getBaseClass();
               if (obj == null)
               {
                  Utility.displayMessage(0, "super used without base class");
                  // Each failure returns early and leaves calledMethod as it was.
                  return;
               }
            }
            else
            {
               JavaSimulationVariable var = block.findVariableFromName(varName);
               obj = var == null ? jsController.getStaticVariablesClass(varName) : var.getObjectValue();
               if (var == null && obj == null)
               {
                  Utility.displayMessage(0, "Cannot find variable "+varName);
                  return;
               }
               if (obj == null)
               {
                  Utility.displayMessage(0, "Variable does not have a value");
                  return;
               }
            }
            displayMessage("  object is "+obj.getName()+"-"+obj.getSerialNumber());
        }


        calledMethod = jsController.findBlock(blockName, getSigniture(), obj);
        if (calledMethod == null)
        {
            displayMessage("Cannot find method: "+blockName);
            return;
        }
        displayMessage("   found block "+block);
    }


    /**
     * Returns the current value of the first parameter, or null
     * if there are no parameters.
     */
    public Object getFirstParameter()
    {
        // signiture must already be built by getSigniture, because it is null before that.
        if (signiture.length == 0)
           return null;
        else
           return signiture[0].getCurrentValue();
    }


    /**
     * Sets parameter values in block's variables.
     * This function is important to parameter passing.
     */
    public void setMethodValues()
    {
        setMethodValues(calledMethod, signiture);
    }

    /**
     * Sets the values of the call's arguments, signiture, in calledMethod's parameters.
     */
    public void setMethodValues(JavaSimulationBlock calledMethod, JSSigniture[] signiture)
    {
        if (calledMethod == null)
        {
            System.out.println("   called method is null");
            return;
        }

        // Parameter i is stored in variable i of the called block, so the block's parameters must
        // be its first variables, in order.
        for (int i = 0; i < signiture.length; i++)
        {
            Object paramValue = signiture[i].getCurrentValue();
            JavaSimulationVariable var = calledMethod.getVariable(i);

            if (var == null)
            {
                System.out.println("   variable "+i+" is null");
                // Stops at the first missing variable and leaves later parameters unset. A value
                // that is neither an object nor a Double is reported and skipped.
                return;
            }

            if (paramValue instanceof JavaSimulationObject)
                var.setValue((JavaSimulationObject) paramValue);
            else if (paramValue instanceof Double)
                var.setValue(((Double) paramValue).doubleValue());
            else
                System.out.println("Cannot determine type of parameter "+i);
        }
    }
	
	/**
	 * Null until the first display, then the text last drawn.
	 */
	public String getDisplayString()
	{
		return displayString;
	}


   /**
    * Display this statement block using graphics g.
    * x and y are position of current statement
    * prevX is maximum width of preceeding item
    * Return the number of lines used
    */
   public int display(Graphics g, Graphics[] gs, int x, int y, BlockAndOffset blockAndOffset, int prevX)
   {
       // Returns 1 without drawing, which also leaves startY and endY from the previous display.
       if (jsController.inhibitDisplay)
      	  return 1;

      if (g == null)
      {
         displayMessage("display in JavaSimulationCode " + name + " called with g = null");
         return 0;
      }

      FontMetrics fm = g.getFontMetrics();

      // startY and endY form the inclusive vertical hit range used by findCodeAtY and
      // makeBreakpoint, so those work only after a display.
      startY = y - fm.getMaxAscent() - 1;
      endY = y + fm.getMaxDescent();

      // For example, a max ascent of 12 places line ends 4 pixels above the baseline.
      endUp = fm.getMaxAscent() / 3;

      if (JSController.showSerialNumbers && JSController.showCodeType)
         prefix = (serialNumber+" "+detailedType + ": ");
      else if (JSController.showSerialNumbers)
         prefix = (serialNumber + ": ");
      else if (JSController.showCodeType)
      {
         if (stringExpressionFlag)
            prefix = (detailedType+"s" + ": ");
         else
            prefix = (detailedType + ": ");
      }
      else
         prefix = "";

      if (detailedType == TYPE_ASSIGN_CALL || detailedType == TYPE_ASSIGN_EXPRESSION
              || detailedType == TYPE_ASSIGN_VARIABLE_PENDING)
      {
         return displayDoubleAssign(g, x, y, fm);
      }
      else if (detailedType == TYPE_ASSIGN_NEW)
         return displayObjectNew(g, x, y, fm);
      else if (detailedType == TYPE_ASSIGN_OBJECT)
         return displayObjectAssign(g, x, y, fm);
      else if (detailedType == TYPE_PRINT)
         return displayPrint(g, x, y, fm);
      else if (detailedType == TYPE_START_BLOCK)
          return displayBlock(g, gs, x, y, blockAndOffset, prevX);
      else if (detailedType == TYPE_RETURN_CALL || detailedType == TYPE_RETURN_EXPRESSION)
         return displayReturnDouble(g, x, y, fm);
      else if (detailedType == TYPE_SIMPLE_CALL)
         return displayMethodCall(g, x, y, fm);
      else
      {
          g.drawString("Unknown", x, y);
          maxWidth = fm.stringWidth("Unknown");
          return 1;
      }

   }


   private int  displayPrint(Graphics g, int x, int y, FontMetrics fm)
   {
      String nameString;

      // The name prefix alone tells println from print.
      if (name.startsWith("System.out.println"))
         nameString = "println";
      else
         nameString = "print";

      if (jsController.getFullPrint())
         nameString = "System.out." + nameString;

      String s = prefix + nameString + "(" + (String) operand + ");";
      
      displayString = s;

      g.drawString(s, x, y);
      endPoint.x = x + fm.stringWidth(s) + 10;
      endPoint.y = y - endUp;
      maxWidth = fm.stringWidth(s) + 10;

      return 1;
   }

   private int displayObjectNew(Graphics g, int x, int y, FontMetrics fm)
   {
      String s = prefix + name + " = new " + operand + ";";
      displayString = s;
      g.drawString(s, x, y);
      endPoint.x = x + fm.stringWidth(s) + 10;
      endPoint.y = y - endUp;
      maxWidth = fm.stringWidth(s) + 10;

      if (useBox)
         drawBoxObject(g, endPoint.x, y, fm);

      return 1;
   }


   private int displayMethodCall(Graphics g, int x, int y, FontMetrics fm)
   {
      String s = prefix + name + "(" + operand + ");";
      displayString = s;
      g.drawString(s, x, y);
      maxWidth = fm.stringWidth(s);
      endPoint.x = x + maxWidth;
      endPoint.y = y - endUp;

      return 1;
   }


   private int displayReturnDouble(Graphics g, int x, int y, FontMetrics fm)
   {
      String s = prefix + "return " + operand + ";";
      displayString = s;
      g.drawString(s, x, y);
      maxWidth = fm.stringWidth(s) + 10;
      endPoint.x = x + maxWidth;
      endPoint.y = y - endUp;

      if (useBox)
      {
         // Once objectValue is set, the box shows an arrow or null marker instead of a number.
         if (objectValue == null)
            drawBoxDouble(g, endPoint.x, y, fm);
         else
            drawBoxObject(g, endPoint.x, y, fm);
      }

      return 1;
   }


   private int displayDoubleAssign(Graphics g, int x, int y, FontMetrics fm)
   {
      String s = prefix  + name + " = " + operand + ";";
      displayString = s;

      g.drawString(s, x, y);
      // endPoint includes the 10-pixel gap where the box starts, but maxWidth here does not.
      endPoint.x = x + fm.stringWidth(s) + 10;
      endPoint.y = y - endUp;
      maxWidth = fm.stringWidth(s);

      if (useBox)
      {
         if (objectValue != null && objectValue instanceof JavaSimulationObject)
            drawBoxObject(g, endPoint.x, y, fm);
         else
            drawBoxDouble(g, endPoint.x, y, fm);
      }

      return 1;
   }


   private int displayObjectAssign(Graphics g, int x, int y, FontMetrics fm)
   {
      String s = prefix  + name + " = " + operand + ";";
      displayString = s;

      g.drawString(s, x, y);
      endPoint.x = x + fm.stringWidth(s) + 10;
      endPoint.y = y - endUp;
      maxWidth = fm.stringWidth(s);

      if (useBox)
         drawBoxObject(g, endPoint.x, y, fm);

      return 1;
   }


   private void drawBoxDouble(Graphics g, int x, int y, FontMetrics fm)
   {
      int deltaY = fm.getMaxAscent() + 1;
      // The box width is the text width plus 2 pixels of padding on each side. The box spans from
      // one pixel below the baseline up to deltaY above it.
      int boxWidth = fm.stringWidth(boxString) + 4;

      g.drawRect(x, y - deltaY, boxWidth, deltaY+1);
      // Widths grow by one and a half box widths. For example, text 20 pixels wide gives boxWidth
      // 24 and adds 36.
      maxWidth = maxWidth + boxWidth + boxWidth / 2;
      endPoint.x = endPoint.x + boxWidth + boxWidth / 2;

      // boxCenter.x is the right edge of the box, not its middle.
      boxCenter.x = x+boxWidth;
      boxCenter.y = y-deltaY+deltaY/2 + 2;

      g.drawString(boxString, x+2, y);
   }


   private void drawBoxObject(Graphics g, int x, int y, FontMetrics fm)
   {
      int deltaY = fm.getMaxAscent() + 1;
      int boxWidth = fm.stringWidth(boxString) + 4;

      g.drawRect(x, y - deltaY, boxWidth, deltaY+1);
      maxWidth = maxWidth + boxWidth + boxWidth / 2;
      endPoint.x = endPoint.x + boxWidth + boxWidth / 2;

      boxCenter.x = x+boxWidth;
      boxCenter.y = y-deltaY+deltaY/2 + 2;

      // An uninitialised box is left empty. Once initialised, it shows the null marker when
      // objectValue is null and an arrow to the object otherwise.
      if (objectValue == null && ! uninitialized)
         drawNull(g, x+boxWidth/2, y-deltaY/2, boxWidth, deltaY);
      else if (! uninitialized)
    	  drawObjectArrow(g, x, y, boxWidth, deltaY);
   }

   private void drawObjectArrow(Graphics g, int x, int y, int boxWidth, int deltaY)
   {
      Point objectPosition = objectValue.getActualPosition();

      // The arrow starts at the horizontal middle of the box, a third of deltaY above the
      // baseline, and ends at the object's displayed position.
      jsController.addArrow(g, x+boxWidth/2, y-deltaY/3, objectPosition.x, objectPosition.y);
   }


   private void drawNull(Graphics g, int x, int y, int boxWidth, int deltaY)
   {
      // Draws a line right to x1, then down to y1, then two horizontal bars centred on x1. The
      // lower bar is one third of boxWidth wide, against a full boxWidth for the upper one.
      int x1 = x + boxWidth + boxWidth / 2;
      int x2 = x + boxWidth;
      int x3 = x + 2*boxWidth;
      int y1 = y + deltaY / 3;
      int y2 = y1 + deltaY / 3;

      g.drawLine(x, y, x1, y);
      g.drawLine(x1, y, x1, y1);
      g.drawLine(x2, y1, x3, y1);
      g.drawLine(x2+boxWidth/3, y2, x3-boxWidth/3, y2);

      // Adds two box widths on top of what drawBoxObject already added.
      maxWidth += 2*boxWidth;
      endPoint.x = endPoint.x + 2*boxWidth;
   }


   private int displayBlock(Graphics g, Graphics[] gs, int x, int y, BlockAndOffset blockAndOffset, int prevX)
   {
      // This local block is the nested block from operand and shadows the block field.
      JavaSimulationBlock block = (JavaSimulationBlock) operand;
      int lines = block.display(g, gs, x, y, blockAndOffset, prevX);

      maxWidth = block.getMaxWidth();

      return lines;
   }


   private void displayMessage(String s)
   {
      Utility.displayMessage(JSController.MT_CODE, s);
   }


     /**
      * Given a y position on the screen, find the code in this block
      * that is associated with that screen location.
      * If this code is a start block, the search continues in the new block.
      * @param y int screen position
      * @return JavaSimulationCode code containing that y position, or null
      */
   public JavaSimulationCode findCodeAtY(int y)
   {
      // The bounds are inclusive and come from the last display call.
      if (y >= startY && y <= endY)
         return this;

         // a new block might still contain the code of interest
      if (detailedType != TYPE_START_BLOCK)
         return null;

      // A start block hands the search to its nested block.
      JavaSimulationBlock jsb = getNewBlock();

      return jsb.findCodeAtY(y);
   }


     /**
      * Given a y position on the screen, make a breakpoint for it.
      * If the y location is in this code, return a breakpoint at this code's
      * block and offset.  Otherwise search a contained block (or return null).
      * @return JSBreakpoint breakpoint associated with y
      */
   public JSBreakpoint makeBreakpoint(int y)
   {
      // The breakpoint uses the block and offset given to setObjectAndBlock.
      if (y >= startY && y <= endY)
         return new JSBreakpoint(block, offset);

      if (detailedType != TYPE_START_BLOCK)
         return null;

      JavaSimulationBlock jsb = getNewBlock();

      return jsb.findCodeBreakpoint(y);
   }

   public JSBreakpoint makeBreakpoint()
   {
      return new JSBreakpoint(block, offset);
   }


     /**
      * For quick popup window that identifies method call to goto, create
      * a one-line descriptor of the call.
      */
   public String shortDescriptor()
   {
      return name + " " + operand;
   }



    /**
     * getCalledMethod returns block associated with a call
     * of the current method.
     */
    public JavaSimulationBlock getCalledMethod()
    {
        return calledMethod;
    }

}
