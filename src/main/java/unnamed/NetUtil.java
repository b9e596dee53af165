/*
 * Static network and process helpers: packing and validating dotted IPv4 strings, running an
 * external process with output capture and an optional timeout, and reading this process's CPU
 * load through the platform MBean server. The static cpuSupported flag is shared state: after one
 * failed CPU lookup, getCpuLoad stops querying and returns 0.
 */
package unnamed;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.management.ManagementFactory;

import javax.management.Attribute;
import javax.management.AttributeList;
import javax.management.MBeanServer;
import javax.management.ObjectName;

import net.md_5.bungee.BungeeCord;

public class NetUtil
{

    private static boolean cpuSupported = true;

    public static int ipToInt(String addr)
    {
        int result = 0;

        StringBuilder num = new StringBuilder(3);
        for (int i = 0; i < addr.length(); i++)
        {
            if (addr.charAt(i) == '.')
            {
                result = (result << 8) | Integer.parseInt(num.toString());
                num = new StringBuilder(3);
            } else
            {
                num.append(addr.charAt(i));
            }
        }

        return (result << 8) | Integer.parseInt(num.toString());
    }

    public static boolean isValidIpv4(String address)
    {
        try
        {
            if (address == null || address.isEmpty())
            {
                return false;
            }

            // split drops trailing empty strings, so "1.2.3.4." still yields 4 parts; the endsWith
            // check below rejects it.
            String[] parts = address.split("\\.");
            if (parts.length != 4)
            {
                return false;
            }

            for (String s : parts)
            {
                int i = Integer.parseInt(s);
                if ((i < 0) || (i > 255))
                {
                    return false;
                }
            }
            return !address.endsWith(".");
        } catch (NumberFormatException nfe)
        {
            return false;
        }
    }

    /**
     * Takes a ProcessBuilder and timeout, then computes response.
     *
     * @param builder ProcessBuilder to run
     * @param timeout Timeout in milliseconds
     * @return String output of the process, or the error message if it could not be started or read
     */
    public static String runProcess(ProcessBuilder builder, int timeout)
    {
        Process process = null;
        String response = "";
        try
        {
            process = builder.start();

            // A timeout of 0 or less starts no watchdog. Otherwise a separate thread force-kills
            // the process if it is still alive after the timeout, which also ends the read loop
            // below.
            if (timeout > 0)
            {
                final Process finalProcess = process;
                new Thread(() ->
                {
                    try
                    {
                        Thread.sleep(timeout);
                        if (finalProcess != null && finalProcess.isAlive())
                        {
                            finalProcess.destroyForcibly();
                            BungeeCord.getInstance().getLogger()
                                    .warning("XCord Failed to execute: " + builder.command().toString() + ", timed out.");
                        }
                    } catch (InterruptedException ex)
                    {
                        ex.printStackTrace();
                    }
                }).start();
            }

            StringBuilder result = new StringBuilder();
            // Only standard output is read, line by line, with each line followed by the system
            // line separator.
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream())))
            {
                String line;
                while ((line = reader.readLine()) != null)
                {
                    result.append(line);
                    result.append(System.lineSeparator());
                }
            }
            response = result.toString();
        } catch (Exception ex)
        {
            // An IOException's message becomes the response. Any other exception is printed, and
            // the response stays empty because it is assigned only after a complete read.
            if (ex instanceof IOException)
            {
                response = ex.getMessage();
            } else
            {
                ex.printStackTrace();
            }
        }

        if (process != null)
        {
            try
            {
                // The process is force-killed after reading in every case where it started, so
                // none is left running.
                process.destroyForcibly();
            } catch (Exception ex)
            {
                ex.printStackTrace();
            }
        }

        if (XCord.getConfig() != null && XCord.getConfig().isDebugMode())
        {
            System.out.println("-> Executed: " + builder.command().toString() + " -> Response: " + response);
        }
        return response;
    }

    public static double getCpuLoad()
    {
        if (cpuSupported)
        {
            try
            {
                MBeanServer mbs = ManagementFactory.getPlatformMBeanServer();
                ObjectName name = ObjectName.getInstance("java.lang:type=OperatingSystem");
                AttributeList list = mbs.getAttributes(name, new String[]
                        {
                                "ProcessCpuLoad"
                        });

                if (list.isEmpty())
                {
                    return 0;
                }

                Attribute att = (Attribute) list.get(0);
                Double value = (Double) att.getValue();

                // ProcessCpuLoad is a 0–1 fraction; it is turned into a percentage truncated to
                // one decimal, for example 0.12345 gives 12.3. Zero, negative or missing values
                // return 0.
                if (value > 0)
                {
                    // returns a percentage value with 1 decimal point precision
                    return ((int) (value * 1000) / 10.0);
                }
            } catch (Exception ex)
            {
                // Any failure, such as the attribute being absent, disables further lookups for
                // the life of the JVM.
                cpuSupported = false;
            }
        }

        return 0;
    }
}
