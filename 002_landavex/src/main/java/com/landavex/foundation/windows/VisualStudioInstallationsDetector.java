/*
 * Finds Visual Studio installations, developer command prompt scripts and MSBuild executables on
 * Windows, and returns each one as a version string paired with a file. getLocations reads
 * installation directories from the registry, and other methods derive script and MSBuild paths
 * from those directories. A second source scans the folder names under Program Files (x86). All
 * "latest" queries go through getLatestLocation, which compares versions as doubles and ignores
 * any version that is not made only of digits and dots. getToolsVersions works on its own, listing
 * MSBuild tools versions from registry subkey names.
 */
package com.landavex.foundation.windows;

import com.landavex.foundation.file.FileUtility;
import com.landavex.foundation.file.TDirectoryFileFilter;
import com.landavex.foundation.utilities.Platform;
import com.landavex.foundation.utilities.Version;

import de.schlichtherle.truezip.file.TFile;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class VisualStudioInstallationsDetector
{
   /**
    * Immutable pair of a version string and a file. The file is stored normalized and absolute, so
    * getFile and toString show one form whether the caller passed a relative or dotted path.
    */
   public static class Location
   {
      private final String m_version;
      private final TFile m_location;

      public Location(String version, TFile location)
      {
         assert version != null : "Parameter 'version' of method 'Location' must not be null";
         assert location != null : "Parameter 'location' of method 'Location' must not be null";
         m_version = version;
         m_location = location.getNormalizedAbsoluteFile();
      }

      public TFile getFile()
      {
         return m_location;
      }

      public String getVersion()
      {
         return m_version;
      }

      @Override
      public String toString()
      {
         return new StringBuilder("version=").append(getVersion())
            .append(", file=")
            .append(getFile().getAbsolutePath())
            .toString();
      }
   }

   private static final Logger LOGGER = LoggerFactory.getLogger(VisualStudioInstallationsDetector.class);
   /**
    * Relative path that is appended to an installation directory to reach the developer prompt
    * script.
    */
   private static final String COMMON7_TOOLS_VS_DEV_CMD_BAT = "Common7/Tools/VsDevCmd.bat";
   public static final String REG_KEY_64 = "SOFTWARE\\Wow6432Node\\Microsoft\\VisualStudio\\SxS\\VC7";
   public static final String REG_KEY_64_2017 = "SOFTWARE\\Wow6432Node\\Microsoft\\VisualStudio\\SxS\\VS7";
   public static final String REG_KEY_32 = "SOFTWARE\\Microsoft\\VisualStudio\\SxS\\VC7";
   public static final String VS_COMMAND_PROMPT_SCRIPT = "vcvarsall.bat";
   public static final String VS_DEVELOPER_COMMAND_PROMPT_SCRIPT = "VsDevCmd.bat";

   private VisualStudioInstallationsDetector()
   {
      // hidden
   }

   /**
    * Registry value names become versions and value data become installation directories. Throws
    * on non-Windows platforms. Returns an empty list, with an error log, when no usable map could
    * be read.
    */
   public static List<Location> getLocations()
   {
      if (!Platform.isWindows())
      {
         throw new RuntimeException("Only applicable for Windows machines");
      }

      boolean is64Bit = Platform.isOperatingSystem64Bit();
      String key = is64Bit ? REG_KEY_64 : REG_KEY_32;
      Map<String, String> standardLocationsMap = WinRegistry.readStringValues(WinRegistry.HKEY_LOCAL_MACHINE,
         key);
      // On 64-bit systems, entries from the VS7 key are merged in and overwrite VC7 entries that
      // have the same version name. A new map is created when VC7 gave nothing but VS7 did.
      // Entries with a null or empty name are skipped.
      if (is64Bit)
      {
         Map<String, String> vs2017LocationsMap = WinRegistry.readStringValues(WinRegistry.HKEY_LOCAL_MACHINE,
            REG_KEY_64_2017);
         if (vs2017LocationsMap != null)
         {
            if (standardLocationsMap == null)
            {
               standardLocationsMap = new HashMap<>();
            }
            for (Map.Entry<String, String> entry : vs2017LocationsMap.entrySet())
            {
               String k = entry.getKey();
               if (k != null && k.length() > 0)
               {
                  standardLocationsMap.put(k, entry.getValue());
               }
            }
         }
      }

      // Reached as null only when every registry read returned null.
      if (standardLocationsMap == null)
      {
         LOGGER.error("Failed to analyze Windows Registry to detect Visual Studio Compiler installations");
         return Collections.emptyList();
      }
      return standardLocationsMap.entrySet().stream()
         .map(entry -> new Location(entry.getKey(), new TFile(entry.getValue())))
         .collect(Collectors.toList());
   }

   public static Optional<Location> getLatestLocation()
   {
      return getLatestLocation(getLocations());
   }

   /**
    * The version is parsed as a double, so "15.0" gives true and "14.0" gives false. A string such
    * as "15.0.1" or "abc" fails to parse and is logged, and the method returns false.
    */
   public static boolean is2017VersionOrNewer(String version)
   {
      assert version != null && version.length() > 0 : "Parameter 'version' of method 'is2007VersionOrNewer' must not be empty";
      try
      {
         Double number = Double.parseDouble(version);
         if (number >= 15.0)
         {
            return true;
         }
         else
         {
            return false;
         }
      }
      catch (NumberFormatException ex)
      {
         LOGGER.info(new StringBuilder("Version is not a number: ").append(version).toString());
      }
      return false;
   }

   /**
    * Linear scan that keeps a candidate only when its version is strictly greater. On equal
    * versions the first one in the list wins. Because the scan starts at 0, versions of 0 or below
    * are never chosen. An empty list, or a list with no convertible versions, gives an empty
    * Optional. Comparison is numeric, so "14.10" (14.1) loses to "14.2".
    */
   public static Optional<Location> getLatestLocation(List<Location> locations)
   {
      assert locations != null : "Parameter 'locations' of method 'getLatestLocation' must not be null";
      double highestVersion = 0;
      Location latest = null;
      for (Location next : locations)
      {
         String versionString = next.getVersion();
         if (isConvertibleVersion(versionString))
         {
            // Cannot throw here, because isConvertibleVersion has already parsed the same string.
            double version = Double.valueOf(versionString);
            if (version > highestVersion)
            {
               highestVersion = version;
               latest = next;
            }
         }
      }
      return Optional.ofNullable(latest);
   }

   /**
    * The regex admits only digits and dots, so an empty string fails at once. Strings such as "."
    * or "15.0.1" pass the regex but fail parseDouble, so they are logged and rejected.
    */
   public static boolean isConvertibleVersion(String version)
   {
      boolean patternMatch = version != null && version.matches("[\\d\\.]+");
      if (!patternMatch)
      {
         return false;
      }
      try
      {
         Double.parseDouble(version);
         return true;
      }
      catch (NumberFormatException ex)
      {
         LOGGER.info(new StringBuilder("Not a convertible version string: ").append(version).toString());
         return false;
      }
   }

   /**
    * Keeps the registry version and points the file at the VsDevCmd.bat under each installation
    * directory. Only installations where that script exists are kept.
    */
   public static List<Location> getVisualStudioCommandPromptsByRegistry()
   {
      return getLocations().stream()
         .map(l -> new Location(l.getVersion(), new TFile(l.getFile(), COMMON7_TOOLS_VS_DEV_CMD_BAT)))
         .filter(l -> l.getFile().exists())
         .collect(Collectors.toList());
   }

   public static List<Location> getVisualStudioCommandPromptsByStandardLocation()
   {
      List<Location> locations = new ArrayList<>();

      // Fixed drive path. If the folder is missing, not a directory or unreadable, the method
      // returns an empty list instead of failing.
      TFile rootDir = new TFile("C:/Program Files (x86)");
      if (!rootDir.exists() || !rootDir.isDirectory() || !rootDir.canRead())
      {
         LOGGER.debug(new StringBuilder(
            "Failed to determine Visual Studio Developer Prompts. Standard location '").append(rootDir.getAbsolutePath())
               .append("' does not exist or is not readable.")
               .toString());
         return locations;
      }

      // Folders without a version in their name hold numbered subfolders, each containing edition folders
      String regex = "Microsoft Visual Studio(?: ([\\d.]+))?.*";
      // Group 1 is the optional version after a space. "Microsoft Visual Studio 14.0" gives
      // "14.0", while "Microsoft Visual Studio" gives null and leads to the numbered-subfolder
      // branch.
      Pattern pattern = Pattern.compile(regex);
      for (TFile candidate : FileUtility.listFilesInDir(rootDir, regex))
      {
         if (!candidate.isDirectory() || !candidate.canRead())
         {
            LOGGER.debug(new StringBuilder("Directory '").append(candidate.getAbsolutePath())
               .append("' is not accessible.")
               .toString());
            continue;
         }

         String folderName = candidate.getName();
         Matcher matcher = pattern.matcher(folderName);
         if (matcher.find())
         {
            String versionString = matcher.group(1);
            if (versionString == null)
            {
               // The numeric folder name itself becomes the version. A folder named 2019 therefore
               // yields "2019", which outranks any dotted version such as "14.0" in
               // getLatestLocation.
               for (TFile versionDir : FileUtility.listFilesInDir(candidate, "\\d+"))
               {
                  String version = versionDir.getName();
                  // The break below records at most one edition per version folder: the first one,
                  // in listing order, whose script exists.
                  for (TFile edition : versionDir.listFiles()) {
                     if (edition.isDirectory()) {
                        TFile common7 = new TFile(edition, "Common7");
                        // An edition counts only when it has a Common7 directory, and only then is
                        // the script path checked.
                        if (common7.isDirectory()) {
                           TFile batchFile = new TFile(edition, COMMON7_TOOLS_VS_DEV_CMD_BAT);
                           if (batchFile.exists()) {
                              locations.add(new Location(version, batchFile));
                              break;
                           }
                        }
                     }
                  }
               }
            }
            else
            {
               // A versioned folder is expected to hold Common7/Tools/VsDevCmd.bat directly, with
               // no edition level.
               TFile batchFile = new TFile(candidate, COMMON7_TOOLS_VS_DEV_CMD_BAT);
               if (batchFile.exists())
               {
                  locations.add(new Location(versionString, batchFile));
               }
            }
         }
      }
      return locations;
   }
   
   /**
    * Takes the best result from each source and then the best of the two. The standard-location
    * result is added first, so it wins when both have the same version.
    */
   public static Optional<Location> guessLatestVisualStudioCommandPrompt()
   {
      List<Location> standardLocations = getVisualStudioCommandPromptsByStandardLocation();
      List<Location> latest = new ArrayList<>();
      if (standardLocations.size() > 0)
      {
         Optional<Location> location = getLatestLocation(standardLocations);
         if (location.isPresent())
         {
            latest.add(location.get());
         }
      }

      List<Location> visualStudioCommandPrompts = getVisualStudioCommandPromptsByRegistry();
      if (visualStudioCommandPrompts.size() > 0)
      {
         Optional<Location> location = getLatestLocation(visualStudioCommandPrompts);
         if (location.isPresent())
         {
            latest.add(location.get());
         }
      }
      if (latest.isEmpty())
      {
         return Optional.empty();
      }
      return getLatestLocation(latest);
   }

   /**
    * Collects MSBuild.exe candidates from two places. The first is folders under the MSBuild
    * directory whose names start with digits.digits, using that prefix as the version, so "14.0"
    * comes from "14.0" or "14.0x". The second is the MSBuild inside the newest registry
    * installation, if that installation is version 15 or newer. Returns empty at once when the
    * base directory is missing.
    */
   public static Optional<Location> getLatestMsBuild()
   {
      TFile baseDir = new TFile("C:/Program Files (x86)/MSBuild");
      if (!baseDir.exists() || !baseDir.isDirectory())
      {
         return Optional.empty();
      }
      List<Location> locations = new ArrayList<>();
      Pattern pattern = Pattern.compile("(\\d+\\.\\d+).*");
      for (TFile next : FileUtility.listFilesInDir(baseDir, "\\d+\\.\\d+.*"))
      {
         String folderName = next.getName();
         Matcher matcher = pattern.matcher(folderName);
         if (matcher.find())
         {
            String version = matcher.group(1);
            TFile executable = new TFile(next, "Bin/MSBuild.exe");
            if (executable.exists())
            {
               locations.add(new Location(version, executable));
            }
         }
      }

      // This goes through getLocations, so it throws on non-Windows platforms once the base
      // directory check has passed.
      Optional<Location> latestLocation = getLatestLocation();
      if (latestLocation.isPresent() && is2017VersionOrNewer(latestLocation.get().getVersion()))
      {
         TFile instDir = latestLocation.get().getFile();
         Optional<Location> latestMsBuild = getLatestMsBuildFor2017OrNewer(instDir);
         if (latestMsBuild.isPresent())
         {
            locations.add(latestMsBuild.get());
         }
      }

      if (locations.isEmpty())
      {
         return Optional.empty();
      }
      return getLatestLocation(locations);
   }

   /**
    * Looks for MSBuild/<version>/Bin/MSBuild.exe under the installation directory. A subdirectory
    * whose name is not a convertible version is skipped. Returns empty when the MSBuild directory
    * is missing or no executable is found.
    */
   private static Optional<Location> getLatestMsBuildFor2017OrNewer(TFile instDir)
   {
      assert instDir != null : "Parameter 'instDir' of method 'getLatestMsBuildFor2017OrNewer' must not be null";
      TFile msBuildBaseDir = new TFile(instDir, "MSBuild");
      if (!msBuildBaseDir.exists() || !msBuildBaseDir.isDirectory())
      {
         return Optional.empty();
      }
      List<Location> msBuildLocations = new ArrayList<>();
      for (TFile next : msBuildBaseDir.listFiles(new TDirectoryFileFilter()))
      {
         if (VisualStudioInstallationsDetector.isConvertibleVersion(next.getName()))
         {
            // the directory name serves as version
            String version = next.getName();
            TFile msBuildExe = new TFile(next, "Bin/MSBuild.exe");
            if (msBuildExe.exists())
            {
               msBuildLocations.add(new Location(version, msBuildExe));
            }
         }
      }
      return getLatestLocation(msBuildLocations);
   }

   /**
    * Unlike getLocations, this returns an empty list on non-Windows platforms instead of throwing.
    */
   public static List<Version> getToolsVersions()
   {
      if (!Platform.isWindows())
      {
         return Collections.<Version>emptyList();
      }

      List<Version> result = new ArrayList<>();
      List<String> subkeys = WinRegistry.readStringSubKeys(WinRegistry.HKEY_LOCAL_MACHINE,
         "Software\\Microsoft\\MSBuild\\ToolsVersions");
      if (subkeys != null)
      {
         for (String next : subkeys)
         {
            LOGGER.debug(new StringBuilder("Found registry key for version: ").append(next).toString());
            // Subkey names that Version.create turns into null are dropped. The rest are sorted
            // with Version.VersionComparator, so the returned order is the one that comparator
            // defines.
            Version version = Version.create(next);
            if (version != null)
            {
               result.add(version);
            }
         }
      }
      result.sort(new Version.VersionComparator());
      return result;
   }
}
