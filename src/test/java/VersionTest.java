import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import org.junit.Test;

public class VersionTest
{
   @Test
   public void printsTheBanner()
   {
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      PrintStream console = System.out;
      // Capture the banner in memory. Autoflush makes sure everything main printed is in the
      // buffer.
      System.setOut(new PrintStream(out, true));
      try
      {
         Version.main(new String[0]);
      }
      finally
      {
         // Restore the console even if main throws, so later tests still print normally.
         System.setOut(console);
      }
      assertTrue(out.toString().contains("Version: 3.01"));
      assertTrue(out.toString().contains("Copyright(c) 2002 EXAMPLE CORP.  All Rights Reserved."));
   }
}
