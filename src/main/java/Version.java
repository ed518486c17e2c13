/**
 * Prints the version banner to standard output; takes no arguments.
 */
public class Version
{
   public static void main(String args[])
   {
      System.out.println("\nVersion: 3.01");
      System.out.println("Copyright(c) 2002 EXAMPLE CORP.  All Rights Reserved.");
   }
}
