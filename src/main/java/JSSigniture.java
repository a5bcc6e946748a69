/*
 * Describes the type of one method parameter or call argument as one of four kinds (double, double
 * array, object of a named type, or array of a named type), with an optional current value. One
 * makeSigniture builds the array for a declared parameter list; the other builds it for a call's
 * arguments, resolving names through a JavaSimulationBlock and recording their values.
 * equalSignitures compares two arrays kind by kind, and getString and getValueString render types
 * or values in parentheses.
 */
import java.util.StringTokenizer;

/**
*      Class JSSigniture represents a java function or constructor signiture
*      using java classes only.
*
*/

public class JSSigniture {

      /**
       * Each factory sets one combination: doubleFlag with or without arrayFlag, or objectFlag
       * with or without arrayFlag; objectType is set only for the object kinds.
       */
      private boolean doubleFlag = false;
      private boolean arrayFlag = false;
      private boolean objectFlag = false;

      private String objectType = null;

      /**
       * Holds the argument value set by the call form of makeSigniture, a Double or whatever
       * getObjectValue returns; it stays null for declared parameters.
       */
      private Object currentValue = null;

      private JSSigniture( boolean doubleFlag, boolean arrayFlag, boolean objectFlag, String objectType ) {
         this.doubleFlag = doubleFlag;
         this.arrayFlag = arrayFlag;
         this.objectFlag = objectFlag;
         this.objectType = objectType;
      }

      public static JSSigniture makeDoubleSigniture() {
         return( new JSSigniture( true, false, false, null ) );
      }

      public static JSSigniture makeObjectSigniture( String type ) {
         return( new JSSigniture( false, false, true, type ) );
      }

      public static JSSigniture makeArraySigniture() {
         return( new JSSigniture( true, true, false, null ) );
      }

      public static JSSigniture makeArraySigniture( String type ) {
         return( new JSSigniture( false, true, true, type ) );
      }

      /**
       * Parses call arguments split on commas and spaces, so "x, 2.5" yields two entries; any
       * quote gives an empty array. An entry is null when block.findVariable does not find its
       * name.
       */
      public static JSSigniture[] makeSigniture( String s, JavaSimulationBlock block ) {
         JSSigniture[] sig = null;
         int i;
         int len;
         String tok;
         char leading;

         VariableDescriptor vard;
         JavaSimulationVariable var;

         StringTokenizer stk = new StringTokenizer( s, ", " );

         if( s.indexOf( "\"" ) != -1 ) {
            return( new JSSigniture[0] );
         }

         len = stk.countTokens();
         sig = new JSSigniture[len];

         for( i = 0; i < len; i++ ) {
            tok = stk.nextToken();
            leading = tok.charAt( 0 );
            // A token starting with a digit, sign or '.' is parsed as a double; text that is no
            // number, such as "-x", gives a null entry as an unknown name does.
            if( Character.isDigit( leading ) || leading == '+' || leading == '-' || leading == '.' ) {
               sig[i] = makeDoubleSigniture();
               try {
                  sig[i].currentValue = Double.valueOf( tok );
               } catch( NumberFormatException e ) {
                  sig[i] = null;
               }
            } else {
               vard = block.findVariable( tok );
               if( vard == null ) {
                  sig[i] = null;
               } else {
                  var = vard.getVariable();
                  // The signature comes from the variable, and its currentValue is then set to the
                  // variable's present value.
                  sig[i] = var.getSigniture();
                  if( var.isDouble() ) {
                     sig[i].currentValue = new Double( var.getDoubleValue() );
                  } else {
                     sig[i].currentValue = var.getObjectValue();
                  }
               }
            }
         }

         return( sig );
      }

      /**
       * Parses a declared parameter list such as "double x, Point[] p" into a double signature and
       * a Point-array signature. Only the text before the first space of each part is used, and a
       * '[' in it marks an array. A part without a space ends parsing early and leaves the
       * remaining entries null; an empty s gives an empty array.
       */
      public static JSSigniture[] makeSigniture( String s ) {
         JSSigniture[] sig = null;

         int i;
         int ind;
         int len;
         String tok;

         boolean doubleFlag;
         boolean arrayFlag;

         StringTokenizer stk = new StringTokenizer( s, "," );

         if( s.indexOf( "\"" ) != -1 ) {
            return( new JSSigniture[0] );
         }

         len = stk.countTokens();
         sig = new JSSigniture[len];

         for( i = 0; i < len; i++ ) {
            tok = stk.nextToken().trim();
            ind = tok.indexOf( " " );
            if( ind == -1 ) {
               return( sig );
            }
            tok = tok.substring( 0, ind );
            ind = tok.indexOf( "[" );
            arrayFlag = false;
            if( ind != -1 ) {
               arrayFlag = true;
               tok = tok.substring( 0, ind ).trim();
            }
            doubleFlag = tok.equals( "double" );
            if( arrayFlag && doubleFlag ) {
               sig[i] = makeArraySigniture();
            } else if( doubleFlag ) {
               sig[i] = makeDoubleSigniture();
            } else if( arrayFlag ) {
               sig[i] = makeArraySigniture( tok );
            } else {
               sig[i] = makeObjectSigniture( tok );
            }
         }

         return( sig );
      }


      /**
       * Two null arrays match; otherwise the lengths must agree and each pair must match under
       * equals. Entries of sig1 are dereferenced, so they must be non-null, while a null entry in
       * sig2 just fails the match.
       */
      public static boolean equalSignitures( JSSigniture[] sig1, JSSigniture[] sig2 ) {
         int i;

         if( sig1 == null && sig2 == null ) {
            return( true );
         }
         if( sig1 == null ) {
            return( false );
         }
         if( sig2 == null ) {
            return( false );
         }
         if( sig1.length != sig2.length ) {
            return( false );
         }
         for( i = 0; i < sig1.length; i++ ) {
            if( !sig1[i].equals( sig2[i] ) ) {
               return( false );
            }
         }

         return( true );
      }

      /**
       * This overloads Object.equals rather than overriding it. Double kinds ignore objectType;
       * object kinds need the same array flag and equal type names, compared case-sensitively.
       */
      public boolean equals( JSSigniture sig ) {
         if( sig == null ) {
            return( false );
         }
         
         if( doubleFlag && arrayFlag ) {
             return(( sig.doubleFlag ) && ( sig.arrayFlag ) );
         }
         
         if( doubleFlag ) {
             return( sig.doubleFlag && !sig.arrayFlag );
         }
         
         if( objectFlag && arrayFlag ) {
             return( ( sig.objectFlag ) && ( sig.arrayFlag ) && ( objectType.equals( sig.objectType ) ) );
         }
         
         if( objectFlag ) {
             return( ( sig.objectFlag ) && ( !sig.arrayFlag ) && ( objectType.equals( sig.objectType ) ) );
         }
         
         return( false );
      }

      /**
       * A null array gives an empty string and an empty array gives "()"; null entries print as
       * null.
       */
      static public String getString( JSSigniture[] sig ) {
         String s = "(";
         int i;

         if( sig == null ) {
            return( "" );
         }

         for( i = 0; i < sig.length; i++ ) {
            if( i != 0 ) {
               s += ", ";
            }
            if( sig[i] == null )
               { s += "null"; }
            else
               { s += sig[i].toString(); }
         }

         s += ")";

         return( s );
      }

      /**
       * Same layout as getString but shows values: doubles through JSController.getDoubleString,
       * simulation objects by serial number, anything else as unknown.
       */
      static public String getValueString( JSSigniture[] sig ) {
         String s = "(";
         int i;

         if( sig == null ) {
            return( "" );
         }

         for( i = 0; i < sig.length; i++ ) {
            if( i != 0 ) {
               s += ", ";
            }
            if( sig[i] == null
                     || sig[i].currentValue == null )
               { s += "null"; }
            else if( sig[i].currentValue instanceof Double ) {
               s += JSController.getDoubleString( (Double) sig[i].currentValue );
            } else if( sig[i].currentValue instanceof JavaSimulationObject ) {
               s += "object serial " + ( (JavaSimulationObject) sig[i].currentValue ).getSerialNumber();
            } else {
               s += "unknown";
            }
         }

         s += ")";

         return( s );
      }

      public Object getCurrentValue() {
         return( currentValue );
      }

      /**
       * Examples: "double", "double[]", "Point[]", or the bare type name.
       */
      public String toString() {
         if( doubleFlag && !arrayFlag ) {
            return( "double" );
         }
         if( doubleFlag ) {
            return( "double[]" );
         }
         if( arrayFlag ) {
            return( objectType + "[]" );
         }
         return( objectType );
      }
}
