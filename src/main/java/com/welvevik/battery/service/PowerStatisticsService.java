/*
 * On each getUidInfo call it rescans /proc, sums user and system CPU ticks per real uid, and
 * converts them to joules at a fixed CPU power. It returns the list as a serialized UidUsage array
 * to a client bound through the ICounterService stub. Nothing is cached between calls, and
 * processes that end or can't be parsed mid-scan are skipped. The window type is ignored, and the
 * ignore mask only decides whether CPU energy is zeroed.
 */
package com.welvevik.battery.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.welvevik.battery.power.UidUsage;

import edu.umich.PowerTutor.service.ICounterService;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Counts each uid's energy from the CPU time of its processes in /proc, and hands it to the app
 * through the ICounterService binder. Only the CPU is counted, over the processes' whole run time.
 */
public class PowerStatisticsService extends Service {
    /** Bit of the CPU in the component masks. */
    public static final int COMPONENT_CPU = 1;
    /** Average CPU power in watts while a process runs on it. */
    private static final float CPU_POWER_WATTS = 0.5f;
    /** Clock ticks per second of /proc/<pid>/stat (USER_HZ). */
    private static final int TICKS_PER_SECOND = 100;

    private final ICounterService.Stub binder = new ICounterService.Stub() {
        /**
         * The mask of the components that have no count here, for getUidInfo to ignore: all but
         * the CPU.
         */
        @Override
        public int getNoUidMask() {
            // The bitwise complement sets every bit except bit 0, the CPU's.
            return ~COMPONENT_CPU;
        }

        /**
         * Serialized UidUsage[] of every uid with a process. windowType is PowerTutor's window
         * (3: total); this service keeps only the total. A mask with the CPU bit counts nothing.
         */
        @Override
        public byte[] getUidInfo(int windowType, int ignoreMask) {
            List<UidUsage> usages = new ArrayList<>();
            for (Map.Entry<Integer, Long> entry : readCpuTicksByUid().entrySet()) {
                // For example, 250 ticks is 2.5 seconds, which at 0.5 W gives 1.25 J. When the
                // mask has the CPU bit the uid still gets a row, but with zero energy.
                float seconds = (ignoreMask & COMPONENT_CPU) != 0 ? 0 : entry.getValue() / (float) TICKS_PER_SECOND;
                usages.add(new UidUsage(entry.getKey(), seconds * CPU_POWER_WATTS));
            }
            try {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                ObjectOutputStream out = new ObjectOutputStream(bytes);
                // Written as an array rather than a list, so the receiver must read it back as
                // UidUsage[].
                out.writeObject(usages.toArray(new UidUsage[0]));
                out.close();
                return bytes.toByteArray();
            } catch (IOException e) {
                e.printStackTrace();
                // The client gets null instead of bytes when serialization fails.
                return null;
            }
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    /** utime + stime of every process, summed by the real uid of its Uid line. */
    private static Map<Integer, Long> readCpuTicksByUid() {
        // Keeps uids in the order their first process appears in the /proc listing.
        Map<Integer, Long> ticks = new LinkedHashMap<>();
        File[] processes = new File("/proc").listFiles();
        if (processes == null) {
            return ticks;
        }
        for (File process : processes) {
            // Only directories named by a process id hold status and stat.
            if (!process.getName().matches("\\d+")) {
                continue;
            }
            try {
                int uid = readUid(new File(process, "status"));
                String stat = readFirstLine(new File(process, "stat"));
                // Fields after the command name in parentheses: state is the first, utime the
                // twelfth and stime the thirteenth.
                String[] fields = stat.substring(stat.lastIndexOf(')') + 2).split(" ");
                // Zero-based indexes 11 and 12 are utime and stime in clock ticks.
                long cpu = Long.parseLong(fields[11]) + Long.parseLong(fields[12]);
                Long sum = ticks.get(uid);
                // Processes of the same uid add up into one total.
                ticks.put(uid, sum == null ? cpu : sum + cpu);
            } catch (IOException | RuntimeException e) {
                // The process ended while it was read.
            }
        }
        return ticks;
    }

    private static int readUid(File status) throws IOException {
        BufferedReader reader = new BufferedReader(new FileReader(status));
        try {
            String line;
            while ((line = reader.readLine()) != null) {
                if (line.startsWith("Uid:")) {
                    // The Uid line lists real, effective, saved and filesystem uids; the first is
                    // the real uid.
                    return Integer.parseInt(line.substring(4).trim().split("\\s+")[0]);
                }
            }
        } finally {
            reader.close();
        }
        // A status file without a Uid line raises here, and the caller skips that process.
        throw new IOException("no Uid line in " + status);
    }

    private static String readFirstLine(File file) throws IOException {
        BufferedReader reader = new BufferedReader(new FileReader(file));
        try {
            // An empty file gives null, whose use by the caller throws and is caught there with
            // the other failures.
            return reader.readLine();
        } finally {
            reader.close();
        }
    }
}
