import com.normevan.mibcompiler.MIB;
import com.normevan.mibcompiler.MIBCompiler;
import com.normevan.mibcompiler.MIBNode;
import com.normevan.mibcompiler.SyntaxError;

/**
 * Compiles the MIB files given, in order, into one MIBCompiler and prints each node's full name
 * and OID. Run: java -cp target/mibcompiler-3.01.jar examples/MibDump.java FILE...
 */
public class MibDump
{
   public static void main(String args[]) throws Exception
   {
      MIBCompiler compiler = new MIBCompiler();
      try
      {
         // One compiler holds every MIB compiled so far, so each file can import from the files
         // given before it.
         for (int i = 0; i < args.length; ++i)
         {
            MIB mib = compiler.compileFromFile(args[i]);
            MIBNode[] nodes = mib.getNodes();
            for (int n = 0; n < nodes.length; ++n)
               System.out.println(nodes[n].getFullName() + "  " + nodes[n].getOID());
         }
      }
      catch (SyntaxError e)
      {
         // The first syntax error prints its report and exits with status 1; later files are not
         // compiled.
         e.display();
         System.exit(1);
      }
   }
}
