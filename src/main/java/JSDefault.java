/**
* This class has the default values for configuration,
* class, and program to display when the program
* is created and then to reset to when the program
* and/or configuration is reset.
*/

public class JSDefault {

    /**
     * Each entry is on its own line, and the program and class names match the headers of
     * defaultProgramString and defaultClassString.
     */
    public static String defaultConfiguration = 
        "user Default User\n" +
        "program DefaultRectangleTester\n" +
        "class Rectangle\n" +
        "width 750\n" +
        "height 500\n" +
        "quiet\n";

    /**
     * Laid out as getClassFromString expects: the header starts with "public class " and ends in
     * '{', there is one statement per line, and the last line is "}". Because the method is named
     * main, the "String[] args" parameter is not added as a variable. The Rectangle locals start
     * as null, since objects may only be initialized to null.
     */
    public static String defaultProgramString =
        "public class DefaultRectangleTester {\n"+
        "public static void main(String[] args) {\n"+
        "double width = 1.23;\n"+
        "double length;\n"+
        "double newWidth;\n"+
        "Rectangle rect1 = null;\n"+
        "Rectangle rect2 = null;\n"+
        "length = 2*width + 5;\n"+
        "rect1 = new Rectangle(length,width);\n"+
        "System.out.println(\"rect1: \"+rect1);\n"+
        "rect2 = rect1;\n"+
        "System.out.println(\"rect2: \"+rect2);\n"+
        "newWidth = width;\n"+
        "newWidth = 5.0;\n"+
        "rect1.setWidth(newWidth);\n"+
        "System.out.println(\"rect1: \"+rect1);\n"+
        "System.out.println(\"rect2: \"+rect2);\n"+
        "System.out.println(\"per1: \"+rect1.getPerimeter());\n"+
        "System.out.println(\"per2: \"+rect2.getPerimeter());\n"+
        "System.out.println(\"area1: \"+rect1.getArea());\n"+
        "System.out.println(\"area2: \"+rect2.getArea());\n"+
        "System.out.println(\"width: \"+width);\n"+
        "System.out.println(\"newWidth: \"+newWidth);\n"+
        "}\n"+
        "}\n";

    /**
     * Matches what getClassNameFromString takes from defaultClassString's header: the text after
     * "public class " up to the first space, which is "Rectangle".
     */
    public static String defaultClassName = "Rectangle";

    /**
     * The three field lines have no '(' or '{', so they are read as class variables. The first
     * line holding '(' starts the methods. For the constructor, the name equals the class name, so
     * no return type is stripped.
     */
    public static String defaultClassString =
        "public class Rectangle {\n"+
        "private double width;\n"+
        "private double length;\n"+
        "private double area;\n"+
        "public Rectangle(double length, double width) {\n"+
        "this.length = length;\n"+
        "this.width = width;\n"+
        "setArea();\n"+
        "}\n"+
        "private void setArea() {\n"+
        "area = length*width;\n"+
        "}\n"+
        "public double getWidth() {\n"+
        "return width;\n"+
        "}\n"+
        "public double getArea() {\n"+
        "return area;\n"+
        "}\n"+
        "public double getPerimeter() {\n"+
        "return 2*width + 2*length;\n"+
        "}\n"+
        "public void setWidth(double width) {\n"+
        "this.width = width;\n"+
        "setArea();\n"+
        "}\n"+
        "public void setLength(double length) {\n"+
        "this.length = length;\n"+
        "setArea();\n"+
        "}\n"+
        "public String toString() {\n"+
        "return \"rectangle: \" + length + \" by \" + width;\n"+
        "}\n"+
        "}\n";
}
