import Jeli.Utility;

import java.util.StringTokenizer;
import java.util.Vector;

/**
*
* This class has two functions
* 1. It converts strings representing classes into the data structure
*    used for processing by the simulation.
* 2. To create a main class from the master program string (from the
*    student's GUI.
*/

public class JSConfiguration  {

    /**
    * Constant for the string that start the name of the
    * object created to show static variables
    */
    public static final String STATIC_NAME_HEADER = "Static Variables and Methods for ";
    
    
    /**
    * Keeps track of the number of inner blocks that
    * have been created.
    */
    private static  int blocksCount = 1; 
    
    
    /**
    * Called to reset the number of blocks created, typically after
    * the student's program has been reset.
    */
    public static void resetStaticVariables() {
        // Block names run testblock1, testblock2 and so on across every class parsed, until this
        // sets the counter back.
        blocksCount = 1;
    }

    /**
    * Converts a string representing a class into 
    * a JavaSimulationObject, which can be used in
    * the simulation.
    *
    *
    * @param s The string representing the class (or a complete program
    *     which may contain more than one class.
    * @param mainClass If true, this is the main class and no static
    *     variable class needs to be created - if false, then this is 
    *     not the main class and a static variable class needs to 
    *     be made.
    * @return the JavaSimulationClass that can be used in the simulation.
    */
    public static JavaSimulationObject getClassFromString(String s, 
                boolean mainClass,
                JSController jsController) {
        String classHeaderStart = "public class ";
        String extendsString = "extends ";
        String baseClassName = null;
        JavaSimulationObject baseClass = null;

        //This will keep track of any objects created
        //during the processing of this method
        //We have to actually create the blocks before
        //they are associated with their class, so
        //we will keep track of them here, and then
        //add the block to properly set its object field
        Vector blocksCreated = new Vector();

        /////////////  1.
        //Take the string and convert them into a vector
        //containing each line.
        /////////////
        Vector programStrings = new Vector();
        // Both '\n' and '\r' are delimiters, and runs of them yield no empty token. So "\r\n"
        // endings and blank lines never reach the parser. Each line is also trimmed, so
        // indentation is lost here.
        StringTokenizer stk = new StringTokenizer(s,"\n\r");
        while (stk.hasMoreElements()) {
            programStrings.addElement(stk.nextToken().trim());
        }

        // A class needs at least its header, one body line and the closing "}". Anything shorter
        // is rejected before the header is read.
        if (programStrings.size() < 3) {
            return null;
        }
        
        //Get the class name and the remaining baseclass text from the
        //header of the class
        String classHeader = (String)programStrings.elementAt(0);
        classHeader = classHeader.trim();
        // The header is taken off the list, so parseClass sees only the body, with the class's
        // closing "}" still as the last element.
        programStrings.remove(0);
        if (!classHeader.startsWith(classHeaderStart)) {
            Utility.displayMessage(0,
                "  Warning, program file does not start with "+
                classHeaderStart);
            return null;
        }
        classHeader = classHeader.substring(classHeaderStart.length());
        // The name ends at the first space, '{' or '='. For "public class Rectangle extends Shape
        // {" the text after the prefix is "Rectangle extends Shape {", which gives "Rectangle".
        // Skipping the name and one delimiter then leaves "extends Shape {".
        String className = firstTokenFromString(classHeader);
        //The remaining string will have length at least 1 (a space)
        //since this is valid java program and '{' is a delimiter
        classHeader = classHeader.substring(className.length()+1).trim();
        Utility.displayMessage(JSController.MT_TEMP,
            "Remainder of class header for "+className+" is !"+classHeader+"!");

        /////////////  2.
        //parse the strings into the JavaSimulationObject
        //this expects that the 0th line will start with 
        //"public class ", that the '{' will be on the
        //line of the class header and that the header
        //ends up with the '}' on the last line without
        //any comment
        /////////////

        JavaSimulationObject standardClass = parseClass(programStrings, className, blocksCreated, jsController);
        // parseClass has already shown its own message for the exact failure; this adds the class
        // name on the console.
        if (standardClass == null) {
            Utility.displayMessage(0,
                "Class "+className+" is not a valid class for this simulator");
            System.out.println("Warning:  class "+className+
                " is not a valid class for this simulator");
            return null;
        }
        
        //Set the object of all blocks found so far
        for (int i = 0; i < blocksCreated.size(); i++) {
            ((JavaSimulationBlock)blocksCreated.elementAt(i)).setObject(
                standardClass);
        }

        /////////////  3.
        //If the class header shows a class is extended,
        //create (not just a default) class for it
        /////////////
        if (classHeader.startsWith(extendsString)) {
            // For "extends Shape {" the token is "Shape", since the name ends at the space or the
            // '{'.
            baseClassName = firstTokenFromString(classHeader.substring(extendsString.length()));
            Utility.displayMessage(JSController.MT_TEMP,
                "Base class name is !"+baseClassName+"!");
            // The base class is parsed again from its source string as a non-main class, so it
            // gets its own static object. An extends chain is parsed depth first through this
            // call.
            baseClass = createClassFromName(baseClassName,jsController);
            Utility.displayMessage(JSController.MT_TEMP,
                "Base class is "+baseClass);
        }        

        ////Create the static variables class
        if (!mainClass) {
            JavaSimulationVariable[] staticVariables = 
                standardClass.getStaticVariables();
            JavaSimulationBlock[] staticMethods = 
                standardClass.getStaticMethods();
            // Only static variables cause a static object to be made. A class with static methods
            // but no static variables gets none.
            if ((staticVariables != null) && (staticVariables.length != 0)) {
                setStaticVariablesObject(staticVariables,staticMethods,
                    className,jsController);
            }
        }

        /////////////  4.
        //Now that the subclass has been created, we can
        //set the superclass of it and set the baseclass
        //of the subclass of the base class
        /////////////
        if ((baseClass != null) && (standardClass != null)) {
            //If a superclass exists, then link up its subclass
            //as well
            standardClass.setBaseClass(baseClass);
            // Links both ways, so each of the two objects can reach the other.
            baseClass.setSubClass(standardClass);
        }

        return standardClass;
    }

    /**
    * Removes those elements of the vector that start with "//", that is
    * they are comments, as well as empty lines.
    */
    private static void removeComments(Vector v) {
        for (int i = 0; i < v.size(); i++) {
            String s = (String)v.elementAt(i);
            if (s.startsWith("//") || (s.length() == 0)) {
                v.remove(i);
                // Step back after a removal so that the line which moved into slot i is checked
                // too. Only whole lines that begin with "//" count as comments.
                i--;
            }
        }
    }

    /**
    * Checks to see if the given string could be the
    * start of a class variable.  Counts if it has both '=' and '{'
    * (an array initializer), otherwise only if it doesn't
    * have a '(' or '{' in it.
    */
    private static boolean checkForClassVariable(String s) {
        s = s.trim();
        // An array initializer such as "double[] a = {1, 2};" holds a '{' yet is still a variable,
        // so '=' together with '{' is tested first.
        if ((s.indexOf("=")!=-1) && (s.indexOf("{")!=-1)) {
            return true;
        }
        // Any other '(' or '{' marks a method header, e.g. "public Rectangle(double length, double
        // width) {", and ends the variables section.
        if (s.indexOf("(")!=-1) return false;
        if (s.indexOf("{")!=-1) return false;


        return true;
    }

    /**
    * Turns a vector of Strings into a JavaSimulationObject.
    * It assumes that the end of each string does not
    * have any comments - that is it does not contain "//".  It does assume
    * that each string has only one statement in it.  It also assumes
    * that every instance of '{' and '}' is a class or block delimiter.
    */
    private static JavaSimulationObject parseClass(Vector v, String name, Vector blocksCreated,
        JSController jsController) {
        //Get rid of comment lines
        removeComments(v);

        ///////Pull of the class variables
        //class variables are all until you find a block, that is until you
        //find a '{' in the string
        
        //put the class variables into a dummy vector
        Vector classVariablesStrings = new Vector();
        // Stops at the first line that is not a variable. A variable declared after a method stays
        // in v and is handled as method text.
        while ((v.size() > 0) && checkForClassVariable((String)v.elementAt(0))) {  
            classVariablesStrings.addElement(v.elementAt(0));
            v.remove(0);
        }
            
        //Got all the class variables, now create the variables
        JavaSimulationVariable[] vars1 = 
            new JavaSimulationVariable[classVariablesStrings.size()];
        for (int i = 0; i < classVariablesStrings.size(); i++) {
            vars1[i] = stringToVariable(
                (String)classVariablesStrings.elementAt(i),jsController);
            if (vars1[i] == null)  {
                //v will not be used, so this is o.k.
                Utility.displayMessage(0,
                    "In class "+name+" bad variable "+i+": "+
                    ((String)classVariablesStrings.elementAt(i)));
                return null;
            }
        }

        ////Get the methods
        if (v.size() == 0) {
            // Nothing left after the variables means there is no method and not even the closing
            // "}".
            Utility.displayMessage(0,"varibles have size 0");
            return null;
        }
        
        //fill methods with all of the remaining strings
        JavaSimulationBlock[] methods = vectorToBlockArray(v,name,blocksCreated,
            jsController);

        if (methods == null) {
            Utility.displayMessage(0,"Error parsing methods");
            return null;
        }

        if (methods.length == 0) {
            Utility.displayMessage(0,"methods have size 0");
            return null;
        }

        //Got some methods, so create the class
        JavaSimulationObject createdObject = 
            new JavaSimulationObject(name,vars1,methods,jsController);

        //No superclass information, so don't give it a reference to a base class
        //Also, we don't have any subclasses defined in this class

        return createdObject;

    }

    /**
    * Converts a String of the form "private double d = 1;" to a
    * JavaSimulationVariable.
    */
    private static JavaSimulationVariable stringToVariable (String s,
        JSController jsController) {
        String privateString = "private";
        String publicString = "public";
        String protectedString = "protected";
        String staticString = "static";
        String doubleString = "double";
        String objectString = "Rectangle";  //will have to add classes to this

        //access variables
        int access;

        //startingClassName
        String startingClassName;

        //Constant for array string
        boolean isArray=false;

        //Constants for indicator variables
        boolean useStatic;

        //type variables
        int type;
            //doubleType = 2;    Doubles
            //objectType = 3;    Objects


        //////////   1.   Remove the phrase for public, private or protected
        //If there is no access phrase, then use default access
        //otherwise there should only be one phrase defined
        if (s.startsWith(privateString)) {
                // Access codes here are 0 default, 1 public, 2 private and 3 protected.
                access = JavaSimulationVariable.ACCESS_PRIVATE;
                s = s.substring(privateString.length()).trim();
            //There cannot be any other access modifier, so we are done 
            }
        else if (s.startsWith(publicString)) {
                access = JavaSimulationVariable.ACCESS_PUBLIC;
                s = s.substring(publicString.length()).trim();
            }
        else if (s.startsWith(protectedString)) {
                access = JavaSimulationVariable.ACCESS_PROTECTED;
                s = s.substring(protectedString.length()).trim();
            //There cannot be any other access modifier, so we are done 
            }
        else {    
                access = JavaSimulationVariable.ACCESS_NONE;
            }

        ////Remove any [] (used for arrays) - do this before check of static
            if (s.indexOf("[]") != -1) {
                // Brackets are removed before the static and type checks, so "double[] a" reads as
                // "double a" and matches the plain type names.
                isArray = true;
                s = replaceBrackets(s);
            }
            else isArray = false;

        //////// 1b.  Check for a class identifier - do it here becase
        //             we do not want removal of [] to be an issue
        startingClassName = jsController.getStartingClassString(s);
                
        //////////    2.   Remove static modifier
        if (s.startsWith(staticString)) {
            useStatic = true;
            s = s.substring(staticString.length()).trim();
            }
        else {
            useStatic = false;
            }

        
        /////////    3.   Remove the type (double or class name)
        if (s.startsWith(doubleString)) {
            // Type 2 is double and type 3 is any object. Worked example for "private double d =
            // 1;": once access and type are removed, s is "d = 1;". The name is "d", the value
            // token is "1", and what remains is exactly ";".
            type = JavaSimulationVariable.TYPE_DOUBLE;
            //If the variable string is a double, then it has to start
            //with "double", so remove this and go to next character
            s = s.substring(doubleString.length()).trim();
            }
        else 
        if (s.startsWith(objectString)) {
            //need to add more class names to this later
            type = JavaSimulationVariable.TYPE_OBJECT;
            s = s.substring(objectString.length()).trim();
            }
        else {    
                //See if this is a class identifier
                if (startingClassName == null) return null;
                type = JavaSimulationVariable.TYPE_OBJECT;
                // This cuts as many characters as the returned class string has, so that string
                // has to be the leading text of s.
                s = s.substring(startingClassName.length()).trim();                
            }
                
    
        /////////////    4.   Get the variable name, that is up to the first
        //delimiter
        String name = firstTokenFromString(s);
        // A name with no ' ', '{', '=' or ';' after it gives null, and the whole declaration is
        // rejected.
        if (name == null) return null;
        s = s.substring(name.length()).trim();
        
        //////////   5.   Construct the Simulation Variable - we can do
        //this now that we have the name,type,access, and isStatic.
        JavaSimulationVariable var = 
            new JavaSimulationVariable(name,type,access,useStatic,jsController);
        if (isArray) {
            if (type == JavaSimulationVariable.TYPE_DOUBLE) {

                //If it is an array of doubles, make it a double type
                var.setArrayTypeDouble();

                //The array marker only needs to be set for doubles - set it
                //to a double array
                type = JavaSimulationVariable.TYPE_OBJECT;

                }
            else {
                var.setArrayTypeObject();
                }
            }
             
        if (startingClassName != null) 
            var.setClassTypeName(startingClassName.trim());

        //////////    6.   Handle any initial value
        //No initial value, have a (possibly null) variable,
        //send it back!
        //We assume that the value starts and ends without any
        //junk (no delimiters)  and that there is an '=' with at least
        //one space between it and the value
        int index = s.indexOf('=');
        // A declaration without '=' is returned with no initial value set.
        if (index == -1) return var;
        s = s.substring(index+1).trim();
        // An '=' with nothing after it is invalid.
        if (s.length() == 0) return null;

        // An array keeps its whole initializer text, e.g. "{1, 2};" with braces and semicolon, for
        // later use.
        if (isArray) {
            //Just set the initial value without breaking it apart
            var.setInitialArrayString(s);
            return var;
            }

        
        //Take the first token as the initial value
        String valueString = firstTokenFromString(s);
        // "1;" holds no ' ', '{' or '=', so the token ends at ';' and is "1". A value with no ';'
        // at all gives null.
        if (valueString == null) return null;
        // Anything besides a single ';' after the value, as in "d = 1 + 2;", makes the declaration
        // invalid.
        s= s.substring(valueString.length()).trim();
        
        //At this point, we should have the string for the
        //";" (end of statement)
        if (!s.equals(";")) {
            return null;
        }
        
        //We should have the string for the value
        if (!setVariableValueFromString(var,type,valueString)) {
            return null;
        }

        return var;
        
    }

    /**
    * Takes the given variable var, which has just had its type
    * set to the type given (object or double) and sets the value of the
    * variable to the value represented in the string.
    *
    * Objects may only be initialized to null.
    */
    private static boolean setVariableValueFromString (JavaSimulationVariable var, 
        int type, String s) {
        //if object, must be null
        if (type == JavaSimulationVariable.TYPE_OBJECT) {
            // Object variables accept only the literal null as an initializer.
            if (s.equals("null")) {
                var.setValue((JavaSimulationObject)null);
                var.setInitValue(true);
                return true;
            }
            else return false;
        }

        try {
            if (type == JavaSimulationVariable.TYPE_DOUBLE) {
                // Double.valueOf takes forms like "1", "1.5" or "1e3". Other text throws, and the
                // variable is rejected.
                var.setValue(Double.valueOf(s).doubleValue());
            }
        } 
        catch (Exception e) {
            return false;
        }

        var.setInitValue(true);
        return true;
    }
    

    /**
    * Finds the index of the first delimetor in delim
    * (like " {" ) works with it in the given string s.
    * If no delimiter, returns -1.
    */
    public static int indexOfDelimitor(String s, String delim) {
        // Returns the first position in s holding any character of delim. For s "ab c{" and delim
        // " {" that is 2.
        for (int i = 0; i < s.length(); i++) {
            if (delim.indexOf(s.charAt(i)) != -1) {
                return i;
            }
        }
        return -1;
    }

    /**
    * Returns the first token from s, that is the first group of
    * characters at the start of s. Token has to
    * end with one of ' ', '{', '=' or ';', or it is invalid.
    *
    * If no token is found, return null
    * 
    */
    private static String firstTokenFromString(String s) {
        s = s.trim();
        // An empty or blank string has no token.
        if (s.length() ==0) return null;

        //The token is up to the first character in delim
        int index = indexOfDelimitor(s," {=");
        //The token is the string up to this point
        if (index == -1) {
            //token can also end with ';'
            index = s.indexOf(';');
            // A token with no ' ', '{' or '=' must end at ';'. For example, "5;" gives "5";
            // otherwise there is no token.
            if (index == -1) return null;
            return s.substring(0,index).trim();
            }
        // When s begins with a delimiter, e.g. "=5;", this gives an empty string rather than null,
        // so callers check the length as well.
        return (s.substring(0,index));
    }

    /**
    * Converts a vector of strings into an array of
    * JavaSimulationBlocks.
    */
    private static JavaSimulationBlock[] vectorToBlockArray( Vector v, String className, Vector blocksCreated,
        JSController jsController) {
        //extract methods one at a time
        Vector methodsList = new Vector();
        // The loop always leaves at least one line, the class's closing "}", which no method
        // consumes.
        while (v.size() > 1) {
            JavaSimulationBlock method = removeMethod(v,className,blocksCreated,jsController);
            // A method that does not parse makes the whole class invalid too.
            if (method == null) return null;
            else methodsList.addElement(method);
        }

        // A class body with no parsable method makes the whole class invalid.
        if (methodsList.size() == 0) return null;

        //Move the methods from the list to an array and
        //add them to the list of created blocks
        int numMethods = methodsList.size();
        JavaSimulationBlock[] methods = new JavaSimulationBlock[numMethods];
        for (int i = 0; i < numMethods; i++) {
            methods[i] = (JavaSimulationBlock)methodsList.elementAt(i);
            blocksCreated.addElement(methods[i]);
        }

        // Lines that no method took, normally just the closing "}", are only logged.
        for (int i = 0; i < v.size(); i++) displayMessage("       "+v.elementAt(i));
        return methods;
    }

    /**
    * Removes the first method found in the vector v, and
    * returns a JavaSimulationBlock for it.
    * Returns null if no method is in the vector.
    */
    private static JavaSimulationBlock removeMethod(Vector v, String className, Vector blocksCreated,
        JSController jsController) {

        String publicString = "public";
        String privateString = "private";
        String staticString = "static ";
        String returnString = "";
        String methodAccess = "";
        boolean staticUsed = false;
        boolean privateUsed = false;
        String methodParams = "";
        int numParams = 0;
        
        //need at least two lines to get anything
        if (v.size() < 2) return null;

        /////// 1.   Get method header
        //just move along the string and check for access
        //like public, private, etc.
        //if there is no access phrase, then use default access
        //otherwise there should only be one phrase defined
        //Check for public method
        String methodName = (String)v.elementAt(0);
        // Public or private, when present, is taken off first, then "static " with its trailing
        // space.
        if (methodName.startsWith(publicString)) {
            methodAccess = publicString + " ";
            methodName = methodName.substring(publicString.length()).trim();
        }
        //Check if it is a private method
        else if (methodName.startsWith(privateString)) {
            methodAccess = privateString + " ";
            privateUsed = true;
            methodName = methodName.substring(privateString.length()).trim();
        }

        //Check if it is a static method
        if (methodName.startsWith(staticString)) {
            staticUsed = true;
            methodName = methodName.substring(staticString.length()).trim();
        }

        //The remainder of this string is the method name and return type
        //(unless this is a constructor)

        ///strip all parameters and sent them to the method class
        int index = methodName.indexOf("(");
        if (index == -1) return null;
        // For "public Rectangle(double length, double width) {" the parameter text becomes "double
        // length, double width) {" and the name part becomes "Rectangle".
        methodParams = methodName.substring(index+1);
        methodName = methodName.substring(0,index).trim();
        
        Utility.displayMessage(JSController.MT_CONFIG,"Found method with name !"+
            methodName+"!");

        //Find the return type only if this is not a constructor, i.e.
        //it does not have the same name as the class
        if (!methodName.equals(className)) {  //doesn't equal class name
            // A constructor has no return type. Otherwise the first token is the return type:
            // "void setArea" gives "void " and leaves the name "setArea".
            returnString = firstTokenFromString(methodName);
            returnString += " ";
            methodName = methodName.substring(returnString.length()).trim();
        }

        //Get this method's parameter list
        index = methodParams.indexOf(")");
        // Everything up to the first ')' is the parameter list, so "double length, double width)
        // {" gives "double length, double width".
        if (index == -1) return null;
        methodParams = methodParams.substring(0,index).trim();

        /////////   2.   Remove all variables and put parameters in the
                //first chunk of variables
        
        ////Since there are no variables in the string line unless the first
        //characters are "int ", "double " etc.
        
        //Remove the method definition line
        v.remove(0);
        
        // The parameter of main is never added, so "String[] args" does not become a variable and
        // numParams stays 0.
        boolean mainTest = methodName.equals("main");
        if (!mainTest) {
            //Put the parameters onto the list of variables, that is add them
            //to v in the first lines of the vector
            numParams = addParametersToVector(v,methodParams);
        }

        //Remove the variables, parameters first
        JavaSimulationVariable[] vars = removeVariables(v,jsController);        
        // A parameter whose type is no variable type, such as "String s", is not taken as a
        // variable, so the method is invalid.
        if (vars == null || vars.length < numParams) {
            System.out.println("Warning ... invalid method: "+methodName);
            return null;
        }

        // The parameter lines were put first in v, so the first numParams variables are the
        // parameters.
        for (int i = 0; i < numParams; i++) {
            vars[i].setParameter(true);
        }
        
        /////// 3. Remove code from the method
        //Move all code up to the balancing "}"
        Vector thisBlock = new Vector();
        // The header line is already gone, so moveBlock starts one block deep and takes the lines
        // up to and including the method's closing "}".
        moveBlock(v,thisBlock);
        JavaSimulationCode[] code = removeCode(thisBlock,blocksCreated,
            jsController);

        String fullName = methodAccess+staticUsed+returnString+methodName;
        fullName = methodName;
        if (code != null)  {
            Utility.displayMessage(JSController.MT_CONFIG,
                "Creating method with full name !"+fullName+"!");
            JavaSimulationBlock method = new JavaSimulationBlock(fullName,vars,
                code,jsController);

            method.setMethodReturn(returnString);
            if (staticUsed) method.setStaticMethod();

            //If it is the main method, set it's type to main before
            //we return it
            if (mainTest) {
                // main is shown expanded, typed 3 and registered with the controller as the main
                // method.
                method.setExpanded(true);
                method.setType(JavaSimulationBlock.TYPE_MAIN);
                jsController.setMainMethod(method);
            } 

            if (privateUsed) method.setPrivateMethod();


            return method;

        }
        System.out.println("Warning ... invalid method: "+methodName);
        return null;
    }

    /**
    * Parses the given comma separated string of parameters
    * and inserts them, one per line, at the start of the
    * v list of strings.  Returns the number of
    * parameters added.
    */
    private static int addParametersToVector (Vector v, String methodParams) {
        int tokenCount = 0;
        displayMessage("   Working with parameters !"+methodParams+"!");
                
        StringTokenizer stk = new StringTokenizer(methodParams,",");
        while(stk.hasMoreTokens()) {
            // Each parameter becomes its own declaration line at the front of v, so
            // removeVariables parses it like a local variable. For example, "double length, double
            // width" gives "double length;" and "double width;".
            v.add(tokenCount,stk.nextToken().trim() + ";");
            tokenCount++;
        }

        

        return tokenCount;
    }


    /**
    * Picks up all strings to the next line that
    * balances the number of '{' found with the number
    * of '}' found.  Assumes that the '{' will be the
    * last part of the line.
    * Put all of the strings removed into w, in the same
    * order.
    */
    private static void moveBlock(Vector v, Vector w) {
        //Get statements until you find the balancing "}"
        //the depth counts the number of blocks deep that
        //we need to go - the opening '{' of the method start
        //a block, so we are one block deep
        int codeLength = 0;
        // Depth rises for lines that begin or end with '{', so a header such as "if (x) {" opens
        // a block as a lone "{" does.
        int depth = 1;
        for (int i = 0; i < v.size(); i++) {
            String s = (String)v.elementAt(i);
            s = s.trim();
            if (s.startsWith("{") || s.endsWith("{"))   depth++;
            else if (s.startsWith("}"))  {
                depth--;
                //We may lose the delimiters doing this, but we don't 
                //have any data structures to keep track of them, 
                //so truncate lines at end of a block is fine ...
                if (depth == 0)  {    
                    // The closing "}" is included in the count, so it moves to w as its last line.
                    codeLength = i+1;
                    break;
                    }
                }
            }

        //Move all of the code from this method into w
        for (int i = 0; i < codeLength; i++) {
             // Always element 0, since each move shifts v. If no balancing "}" was found,
             // codeLength is 0 and nothing moves.
             w.addElement(v.elementAt(0));
             v.remove(0);
        }

    }
    

    /**
    * Returns an array of Java variables from the
    * lines strings in v.
    * Removes the strings from the front of the vector.
    */
    private static JavaSimulationVariable[] removeVariables(Vector v,
        JSController jsController) {    
        //Count the leading strings of the vector that are
        //variable declarations
        int varCount = 0;
        for (int i = 0; i < v.size(); i++) {
            String line = (String)v.elementAt(i);
            // Counts only the leading run of declaration lines; the first statement ends it.
            if (isVariableString(line,jsController)) varCount++;
            else break;
        }

        ////////////////Now create the array and move variables off the vector
        //Check for all of the variables or no variables ...
        //this way if any variable is bad, we return null
        JavaSimulationVariable[] vars = new JavaSimulationVariable[varCount];
        for (int i = 0; i < varCount; i++) {
            //always getting element 0, since they are being removed one at a time
            vars[i] = stringToVariable((String)v.elementAt(0),jsController);
            // One bad declaration rejects the whole list. Lines before it have already been
            // removed from v.
            if (vars[i] == null) return null;
            v.remove(0);
                }

        return vars;

    }
    

    /** 
    * Converts all strings in v into JavaSimulationCode or null
    * if no valid code can be created, until 1 string is left.
    * The strings are removed from the vector
    * Put in blocksCreated so we can properly put it in an
    * array we used to main the class methods
    * Returns an array of JavaSimulationCode items.
    */
    private static JavaSimulationCode[] removeCode(Vector v, Vector blocksCreated,
        JSController jsController) {
        Vector codeVector = new Vector();

        // The last line, the block's closing "}", is left in v and turns into no code.
        while (v.size() > 1) {
            //There are two types of lines handled here
            //1.  One line possibly containing multiple statements
            //2.  Two lines for a block (J method in), the 
            //    first having one statement
            
            ////// 1.  Process the first line
            String s = (String)v.elementAt(0);
            //remove the first string from the vector after
            //saving it
            v.remove(0);

            // s is already off the list. For a block, stringToCode also takes the block's body
            // lines from v.
            JavaSimulationCode thisCode = stringToCode(s,v,blocksCreated,
                jsController);
           
            // One bad line makes the whole method or block invalid.
            if (thisCode == null) {
                return null;
            }
           
            codeVector.addElement(thisCode);

        }

        //Convert the vector to an array
        JavaSimulationCode[] code = new JavaSimulationCode[codeVector.size()];
        for (int i = 0; i < codeVector.size(); i++) {
            code[i] = (JavaSimulationCode)codeVector.elementAt(i);
        }

        return code;

    }


    /**
    * Converts the given string into a JavaSimulationCode statement.
    * Assumes that the statement is either a return statement or
    * contains only one assignment.
    * If possible, uses the vector v to create a block if necessary.
    * Returns a valid JavaSimulationCode statement of the same type 
    * as the string s or null if no valid statement is found.
    */ 
    private static JavaSimulationCode stringToCode(String s, Vector v,
        Vector blocksCreated, JSController jsController) {
        
        Utility.displayMessage(JSController.MT_STRING_TO_CODE,"stringToCode string: !"+s+"!");
        
        ///////  1.   Check if it is a return statement
        if (s.startsWith("return")) {
            // Return lines are recognized before the '=' test, so a return whose expression holds
            // '=' is still a return.
            return stringToCodeReturn(s,jsController);
        }

        ///////  2.   Check if it is a print statement
        if (s.startsWith("System.out.print")) {
            // Print lines likewise stay prints even if the printed text holds '='.
            return stringToCodePrint(s,jsController);
        }

        /////// 3.   Check if it is an assignment
        if (s.indexOf('=') != -1 && !s.endsWith("{")) {
            // This test comes before the block test, so a line holding both '=' and '{' becomes an
            // assignment, unless the '{' ends it as in "if (x == y) {", which opens a block.
            return stringToCodeAssign(s,jsController);
        }

        /////// 4.   Check if it is a Java block
        if (s.indexOf('{') != -1) {
            // Any other line with '{', such as "if (x) {", opens a nested block. Everything else,
            // e.g. "setArea();", is read as a call.
            return stringToCodeBlock(s,v,blocksCreated,jsController);
        }

        /////// 5.   See if it is a call to another method
        Utility.displayMessage(JSController.MT_STRING_TO_CODE,
            "Not an assignment or block: !"+s+"!");
        //If it is not one of the above, it could be a call to another
        //method in this class
        return stringToCodeCall(s,jsController);
        
    }


    /**
    * Processes the return string and creates an appropriate
    * return code statement.
    */
    private static JavaSimulationCode stringToCodeReturn(String s,
        JSController jsController) {
        String returnString = "return";
        if (!s.startsWith(returnString)) return null;

        String target = s.substring(returnString.length()).trim();
        // The target ends at the first ';', so "return 2*width + 2*length;" gives "2*width +
        // 2*length".
        int index = target.indexOf(";");
        if (index == -1) return null;
        //keep strip out junk
        target = target.substring(0,index).trim();

        return JavaSimulationCode.makeReturnCode(target,jsController);
        
    }


    /**
    * Processes the code block and creates a new unique
    * method to go with a numerical value.
    * Assumes that the text in s contains all of the
    * declarations and '{' for the Java block, and 
    * vector v contains all of the rest of the statements
    * in the block until its corresponding '}' and the 
    * lines before that, if any.
    */
    private static JavaSimulationCode stringToCodeBlock(String s, 
        Vector v, Vector blocksCreated, JSController jsController) {

        //make sure we have a variable and a line that 
        //ends the block
        if (v.size() < 2) return null;
        
        //Get the name of this block method - it will be
        //testblock<#>, where <#> is the number of the block
        //just added
        String methodName = "testblock"+(blocksCount++);

        //get the variables and the code
        JavaSimulationVariable[] vars = removeVariables(v,jsController);
        // The block counter has already advanced, so a block that fails here still uses up its
        // number.
        if (vars == null) return null;

Utility.displayMessage(JSController.MT_STRING_TO_CODE,"Number of variables found in !"+
    methodName+"! is "+vars.length);
        
        //Move all code up to the balancing "}"
        Vector thisBlock = new Vector();
        moveBlock(v,thisBlock);
        
        Utility.displayMessage(JSController.MT_STRING_TO_CODE,"   Remaining to process: "+v.size()+
            "   this method: "+thisBlock.size());

        JavaSimulationCode[] code = removeCode(thisBlock,blocksCreated,
            jsController);

        if (code == null) return null;

        //Create the block with a link to the code
        JavaSimulationBlock block = 
            new JavaSimulationBlock(methodName,vars,code,jsController);
        //Add the block to the list of blocks to register later with 
        //the correct object
        blocksCreated.addElement(block);
        //Do this so the block will be properly registered as a block
        block.setType(JavaSimulationBlock.TYPE_BRACE);
        // The block is added to blocksCreated so that getClassFromString can set its object later.
        // It is registered as type 2, and the code type 0 below refers to it.
        jsController.registerBlock(block);
        
        //Create the code (0 is the block code type)
        return new JavaSimulationCode(methodName,
            JavaSimulationCode.TYPE_START_BLOCK,block,jsController);
        
    }

    /**
    * Processes the print statement and turns it into
    * a valid print code statement. 
    * Note:  we assume that the actual statement has no spaces
    *    between System.out.print and the starting '('
    *    We also assume it will be only on one line.
    */
    private static JavaSimulationCode stringToCodePrint(String s, 
        JSController jsController) {
        //For example, we could expect "System.out.println(rec1);"
        //or "System.out.println(rec1.getPerimeter());"

        //There are two options
        //1.  It starts with
        //    System.out.println(
        //2.  It starts with
        //    System.out.print(
        //Also, assume it ends with ');'

        //get the name of the command (either println or print
        int index = s.indexOf('(');
        // For "System.out.println(rec1.getPerimeter());" the name is "System.out.println" and the
        // text after '(' is "rec1.getPerimeter());".
        if (index == -1) return null;
        String name  = s.substring(0,index).trim();

        //get what we are printing
        s = s.substring(index+1);
        // The argument ends at the first ';', so a ';' inside quoted text cuts it short.
        index = s.indexOf(';');
        if (index == -1) return null;
        String param = s.substring(0,index).trim();
        // The trailing ')' closes the print call. Stripping it from "rec1.getPerimeter())" leaves
        // "rec1.getPerimeter()".
        if (!(param.endsWith(")"))) return null;
        
        //Get rid of the final ")"
        param = param.substring(0,param.length()-1);

        //9 is the print code type
        return new JavaSimulationCode(name, JavaSimulationCode.TYPE_PRINT,        
            param,jsController);

    }

    /**
    * Processes the call statement and turns it into
    * a valid call code statement. 
    * Note:  we assume that the actual statement has no spaces
    *    between methodName<no spaces> and the starting '('
    */
    private static JavaSimulationCode stringToCodeCall(String s, 
        JSController jsController) {
        //For example, we could expect "rec1.drawPicture(rec1);"

        //It starts with
        //<method name> (
        //and the parameters end at the first ')'

        //get the name of the called method
        int index = s.indexOf('(');
        // A line without '(' is not a call and is rejected.
        if (index == -1) return null;
        String name  = s.substring(0,index).trim();
        if (name.length() == 0) return null;

        //get the parameters
        s = s.substring(index+1);
        index = s.indexOf(')');
        if (index == -1) return null;
        // Parameters run to the first ')'. For example, "rec1.drawPicture(rec1);" gives name
        // "rec1.drawPicture" and parameters "rec1", and "setArea();" gives an empty list.
        String param = s.substring(0,index).trim();

        //1 is the call code type
        return new JavaSimulationCode(name, JavaSimulationCode.TYPE_SIMPLE_CALL, param,jsController);

    }

    /**
    * Processes the assignment string and turns it into
    * a valid assigncode statement. 
    */
    private static JavaSimulationCode stringToCodeAssign(String s, 
        JSController jsController) {

        String newString = "new";

        s = s.trim();
        // For "length = 2*width + 5;" the name is "length"; for "this.width = width;" it is
        // "this.width".
        String name = firstTokenFromString(s);
        //What we name here must have a size - otherwise it is a malformed string
        if ((name == null) || (name.length() == 0)) return null;

        //Now remove the variable name and go to the next token
        int index = s.indexOf("=");
        // The first '=' splits the name from the value.
        if (index == -1) return null;
        //Chunk of string we are now processing is to the right of the equal sign
        s = s.substring(index+1).trim();
        // The first token only decides between "new" and a plain expression.
        String value = firstTokenFromString(s);
        //The new token also has to have a size
        if ((value == null) || (value.length() == 0)) return null;
Utility.displayMessage(JSController.MT_STRING_TO_CODE,value+"!");
        //Check if it is a new string - the statement could be either
        //name = value or
        //name = new value(<parameters>)
        if (value.equals(newString)) {
            //Remove the "new" prefix
            s = s.substring(newString.length()).trim();
            //Drop the semicolon and anything after it
            index = s.indexOf(";");
            // "new Rectangle(length,width);" leaves "Rectangle(length,width)" for the new code.
            if (index != -1) s = s.substring(0,index);
Utility.displayMessage(JSController.MT_STRING_TO_CODE,"After new we have !"+s+"!");
            //7 is the new code type
            return new JavaSimulationCode(name, JavaSimulationCode.TYPE_ASSIGN_NEW, s,jsController);
        }
        //Not a new string, so this is either a statement of the form
        //name = value##... or name = value##... + value##...
        //In either case, we should create an assignment code
        value = remainderOfString(s);
               
Utility.displayMessage(JSController.MT_STRING_TO_CODE,"   value is !"+s+"!");

        // For "2*width + 5;" the value passed on is "2*width+5".
        return JavaSimulationCode.makeAssignCode(name,value,jsController);
    }


    /**
    * Returns the remainder of the string s up to the first ';',
    * with all blank spaces removed.   This assumes it
    * is part of a valid java expression.
    */
    private static String remainderOfString(String s) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            // Stops at the first ';' and drops every space, quoted text included; tabs are kept.
            if (c == ';') break;
            if (c != ' ') sb.append(c);
        }
        return sb.toString();
    }
    
    /*
    * Returns true if the string could be part of a
    * a Java variable string.
    */
    private static boolean isVariableString(String s,
        JSController jsController) {
            s = s.trim();
            // Brackets are removed first, so "double[] a" matches "double ".
            s = replaceBrackets(s);

        if (s.startsWith("int ")) return true;
        if (s.startsWith("double ")) return true;
        if (s.startsWith("boolean ")) return true;


        //avoid having everything turn into an object
        if (s.startsWith("Rectangle ")) return true;
        // A line beginning "static " counts as a declaration whatever follows.
        if (s.startsWith("static ")) return true;

        // Any other line counts only if the controller reports a known class name at its start.
        if (jsController.getStartingClassString(s) != null) return true;

        return false;
    }

    /**
    * Removes all '[' and ']' from the string.
    */
    private static String replaceBrackets(String s) {
        // Returns s itself when there is nothing to remove.
        if ((s.indexOf("[") == -1 && (s.indexOf("]") == -1))) return s;

        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < s.length(); i++) {
            if ("[]".indexOf(s.charAt(i)) == -1) sb.append(s.charAt(i));
        }

        return sb.toString();
        
        
    }


    /**
    * Sets all of the static variables for the given class.
    * Creates a new JavaSimulationObject to put static variables
    * in, which is put in the main array of objects
    * as an open object.
    */
    private static void setStaticVariablesObject(JavaSimulationVariable[] vars,
            JavaSimulationBlock[] blocks, String name, 
            JSController jsController) {
        JavaSimulationObject staticVariablesClass = null;

        //Check if this class has already been created
        staticVariablesClass =
            jsController.getStaticVariablesClass(name);  //will be null, if not initialized

        //Create a default clone of this static variable object, so
        //that the static variable objects can be reset
        if (staticVariablesClass == null) {
            // The static object is built only once per class name. A later parse of the same class
            // reuses it, so its current values are kept.
            JavaSimulationVariable[] newVars = new JavaSimulationVariable[vars.length];
            for (int i = 0; i < vars.length; i++) {
                newVars[i] = vars[i].duplicate();
                // Array copies start from their initial values.
                if (newVars[i].isArray()) newVars[i].resetToInitialValue(true);
            }

            // The static methods go to the static object as they are; only the variables are
            // copied.
            staticVariablesClass =
                new JavaSimulationObject(STATIC_NAME_HEADER+name,newVars,blocks,jsController);

            //Make the object open
            jsController.forceOpen(staticVariablesClass);

            //Make this class only be for static variables and methods
            staticVariablesClass.setVariablesOnly();
            //Register this as the static variables and methods for this class
            jsController.setStaticVariablesClass(staticVariablesClass);
        }

        //Set all of the original student variables to their transfer
        //variables.
        for (int i = 0; i < vars.length; i++) {
            // Linked by position, so variable i of the static object has to be the i-th entry of
            // vars, in the same order that getStaticVariables gave them.
            vars[i].setTransfer(staticVariablesClass.getVariable(i));
        }
        displayMessage("Created static variables object for "+name);

    }


    /**
    * Returns the name of the class represented in the string.
    */
    public static String getClassNameFromString(String s) {
        String headerString = "public class ";
        // s is not trimmed, so leading whitespace before "public class " gives null. "public class
        // Rectangle {" gives "Rectangle".
        if (!s.startsWith(headerString)) return null;
        String name = s.substring(headerString.length()).trim();
        name = firstTokenFromString(name);
        if ((name == null) || (name.length()==0)) return null;
        return name;
    }


    /**
    * Returns the JavaSimulationClass with the given name
    * in the classes string list defined in jsController.
    */
    public static JavaSimulationObject createClassFromName(
                String s, JSController jsController) {
        String[] classList = jsController.getClassStrings();
        for (int i = 0; i < classList.length; i++) {
            // The first class string whose name matches is used.
            if (s.equals(getClassNameFromString(classList[i]))) {
                displayMessage("Found class from name "+s);
                // Parsing creates the class's static object, if the class has static variables,
                // before it is looked up below. A fresh object is parsed on every call.
                JavaSimulationObject object = getClassFromString(
                                    classList[i],false,jsController);
                // This may be null, e.g. for a class without static variables.
                JavaSimulationObject staticObject =
                                jsController.getStaticVariablesClass(s);
                //Link the object to the static variables object
                //of its class (an invalid class gives no object)
                if (object != null)
                    object.setCorrespondingStaticClass(staticObject);
                return object;
            }
        }

        Utility.displayMessage(0,
            "Cannot find class with name "+s);
        return null;
    }



    /**
     * All messages sent through this helper use level 2.
     */
    private static void displayMessage(String s) {
        Utility.displayMessage(JSController.MT_CONFIG,s);
    }
    

 }
