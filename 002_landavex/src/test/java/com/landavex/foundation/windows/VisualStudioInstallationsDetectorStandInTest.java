/*
 * Runs VisualStudioInstallationsDetector as on Windows against folders built under the working
 * folder. Before all tests, makeFolders creates installation folders, command-prompt batch files
 * and build executables below ROOT. Each test then writes the text the reg command should print
 * into the file named by REG_STUB_DATA. Results are compared as version-sorted maps of normalized
 * absolute paths from TFile, so they do not depend on where the working folder lies. One test
 * feeds several registry keys and checks registry and folder searches together; the other feeds an
 * unrelated key and expects only the folder searches to find anything.
 */
package com.landavex.foundation.windows;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.landavex.foundation.utilities.Platform;
import com.landavex.foundation.utilities.Version;
import com.landavex.foundation.windows.VisualStudioInstallationsDetector.Location;

import de.schlichtherle.truezip.file.TFile;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.TreeMap;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Runs in the surefire execution "windows-stand-in" (see the pom): os.name is "Windows 10", the
 * registry stand-in stubs/reg is first on the PATH and reads the file named by REG_STUB_DATA, and
 * the detector's "C:/Program Files (x86)/..." paths lie under the working folder.
 */
class VisualStudioInstallationsDetectorStandInTest
{
   private static final String ROOT = "C:/Program Files (x86)/";
   private static final String VS14 = ROOT + "Microsoft Visual Studio 14.0/";
   private static final String VS2017 = ROOT + "Microsoft Visual Studio/2017/Community/";
   /**
    * Batch file path relative to an installation folder. It is created under VS14 and VS2017 but
    * not under the 12.0 folder.
    */
   private static final String PROMPT = "Common7/Tools/VsDevCmd.bat";

   @BeforeAll
   static void makeFolders() throws Exception
   {
      // Java 17 starts no process under a foreign os.name, so its process class is loaded as on Linux first.
      String osName = System.getProperty("os.name");
      // os.name is restored straight after loading the class, so the platform checks below see the
      // Windows value again.
      System.setProperty("os.name", "Linux");
      Class.forName("java.lang.ProcessImpl");
      System.setProperty("os.name", osName);
      // Fails early unless the JVM reports 64-bit Windows, which the expectations here assume.
      assertTrue(Platform.isWindows() && Platform.isOperatingSystem64Bit());
      // The 12.0 folder exists but holds no batch file, so it counts as a location but never as a
      // command prompt.
      Files.createDirectories(Path.of(ROOT, "Microsoft Visual Studio 12.0"));
      // The files are created empty. Two build executables sit in the shared build folder under
      // 12.0 and 14.0.25420, and a third inside the 2017 installation.
      for (String file : new String[] { VS14 + PROMPT, VS2017 + PROMPT, VS2017 + "MSBuild/15.0/Bin/MSBuild.exe",
         ROOT + "MSBuild/12.0/Bin/MSBuild.exe", ROOT + "MSBuild/14.0.25420/Bin/MSBuild.exe" })
      {
         Files.createDirectories(Path.of(file).getParent());
         Files.writeString(Path.of(file), "");
      }
   }

   private static void registry(String data) throws IOException
   {
      Files.writeString(Path.of(System.getenv("REG_STUB_DATA")), data);
   }

   private static String path(String file)
   {
      return new TFile(file).getNormalizedAbsoluteFile().getPath();
   }

   /**
    * Maps version to path in a TreeMap; if two locations share a version, the first one is kept.
    */
   private static Map<String, String> byVersion(List<Location> locations)
   {
      return locations.stream().collect(Collectors.toMap(Location::getVersion, l -> l.getFile().getPath(),
         (a, b) -> a, TreeMap::new));
   }

   private static Map<String, String> byVersion(Optional<Location> location)
   {
      // An empty Optional gives an empty map, and a present one gives a single entry.
      return byVersion(location.stream().collect(Collectors.toList()));
   }

   @Test
   void findsInstallationsFromRegistryAndFolders() throws IOException
   {
      // The text follows reg query output: a key line, then indented rows of name, type and value.
      // The (Default) value and the REG_DWORD row are expected to be ignored. The ToolsVersions
      // subkeys give versions 4.0 and 14.0 only, and the deeper key adds nothing.
      registry(String.join("\n",
         "HKEY_LOCAL_MACHINE\\SOFTWARE\\Wow6432Node\\Microsoft\\VisualStudio\\SxS\\VC7",
         "    12.0    REG_SZ    " + ROOT + "Microsoft Visual Studio 12.0/",
         "    14.0    REG_SZ    " + VS14,
         "",
         "HKEY_LOCAL_MACHINE\\SOFTWARE\\Wow6432Node\\Microsoft\\VisualStudio\\SxS\\VS7",
         "    (Default)    REG_SZ    C:/elsewhere",
         "    15.0    REG_SZ    " + VS2017,
         "    Flags    REG_DWORD    0x1",
         "",
         "HKEY_LOCAL_MACHINE\\SOFTWARE\\Microsoft\\MSBuild\\ToolsVersions",
         "HKEY_LOCAL_MACHINE\\SOFTWARE\\Microsoft\\MSBuild\\ToolsVersions\\14.0",
         "HKEY_LOCAL_MACHINE\\SOFTWARE\\Microsoft\\MSBuild\\ToolsVersions\\14.0\\Deeper",
         "HKEY_LOCAL_MACHINE\\SOFTWARE\\Microsoft\\MSBuild\\ToolsVersions\\4.0", ""));

      // Locations come from the value names under VC7 and VS7, giving 12.0, 14.0 and 15.0, and the
      // latest location is the highest of them.
      assertEquals(Map.of("12.0", path(ROOT + "Microsoft Visual Studio 12.0"), "14.0", path(VS14), "15.0", path(VS2017)),
         byVersion(VisualStudioInstallationsDetector.getLocations()));
      assertEquals(Map.of("15.0", path(VS2017)), byVersion(VisualStudioInstallationsDetector.getLatestLocation()));
      // The registry search skips 12.0 because its folder has no batch file. The standard-location
      // search reports the newer installation by its folder name 2017 instead of 15.0.
      assertEquals(Map.of("14.0", path(VS14 + PROMPT), "15.0", path(VS2017 + PROMPT)),
         byVersion(VisualStudioInstallationsDetector.getVisualStudioCommandPromptsByRegistry()));
      assertEquals(Map.of("14.0", path(VS14 + PROMPT), "2017", path(VS2017 + PROMPT)),
         byVersion(VisualStudioInstallationsDetector.getVisualStudioCommandPromptsByStandardLocation()));
      assertEquals(Map.of("2017", path(VS2017 + PROMPT)),
         byVersion(VisualStudioInstallationsDetector.guessLatestVisualStudioCommandPrompt()));
      // The newest build executable is found inside the 15.0 installation rather than in the
      // shared build folder.
      assertEquals(Map.of("15.0", path(VS2017 + "MSBuild/15.0/Bin/MSBuild.exe")),
         byVersion(VisualStudioInstallationsDetector.getLatestMsBuild()));
      // Tool versions are sorted numerically, so 4.0 comes before 14.0, and they are printed
      // padded to four parts.
      assertEquals(List.of("4.0.0.0", "14.0.0.0"),
         VisualStudioInstallationsDetector.getToolsVersions().stream().map(Version::toString).collect(Collectors.toList()));
   }

   @Test
   void unreadableKeysLeaveOnlyTheFolders() throws IOException
   {
      // A key the detector does not read leaves every registry-based result empty.
      registry("HKEY_LOCAL_MACHINE\\SOFTWARE\\Other\n");

      assertTrue(VisualStudioInstallationsDetector.getLocations().isEmpty());
      assertTrue(VisualStudioInstallationsDetector.getLatestLocation().isEmpty());
      assertTrue(VisualStudioInstallationsDetector.getVisualStudioCommandPromptsByRegistry().isEmpty());
      assertTrue(VisualStudioInstallationsDetector.getToolsVersions().isEmpty());
      // The folder scan still finds the 2017 command prompt. Without the 15.0 registry entry, the
      // newest build executable is the one in the shared folder under 14.0.25420, reported as
      // 14.0.
      assertEquals(Map.of("2017", path(VS2017 + PROMPT)),
         byVersion(VisualStudioInstallationsDetector.guessLatestVisualStudioCommandPrompt()));
      assertEquals(Map.of("14.0", path(ROOT + "MSBuild/14.0.25420/Bin/MSBuild.exe")),
         byVersion(VisualStudioInstallationsDetector.getLatestMsBuild()));
   }
}
