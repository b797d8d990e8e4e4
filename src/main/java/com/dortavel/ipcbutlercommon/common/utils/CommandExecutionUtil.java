/*
 * Runs external commands and Python scripts as child processes and returns their standard output
 * as a list of lines, and also offers two small helpers that split line lists and format subnet
 * masks. Each public runner builds a command in one of four ways: passed directly, through /bin/sh
 * -c, through cmd /c, or written into cmd's standard input. It then starts the process and passes
 * its stdout and stderr to getEchoInfos. getEchoInfos drains both streams on the shared executor
 * through readEcho and waits up to the given number of seconds. Lines from stderr are only logged,
 * while stdout lines are returned. Public runners catch any exception, log it and return an empty
 * list, and they destroy a started process once reading ends or fails.
 */
package com.dortavel.ipcbutlercommon.common.utils;

import cn.hutool.core.collection.CollectionUtil;
import cn.hutool.core.thread.ThreadFactoryBuilder;
import cn.hutool.core.util.StrUtil;

import com.dortavel.ipcbutlercommon.context.ApplicationContext;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * @Description 命令行工具类.
 */
public class CommandExecutionUtil {
    private static final Logger log = LoggerFactory.getLogger(CommandExecutionUtil.class);

    // 线程工厂,并指定前缀的命名规则
    private static ThreadFactory factory = new ThreadFactoryBuilder().setNamePrefix("read echo task-").build();

    /**
     * 1、corePoolSize：核心线程数量，核心线程会一直存活，即使没有任务需要执行。
     * 2、maximumPoolSize：线程池中允许的最大线程数量。当阻塞队列满了之后，就会判断是否线程池中的数量大于 maximumPoolSize，如果不大于则会创建新的线程执行任务。
     * 3、keepAliveTime：线程存活时间，表示当线程池中的线程数量超过corePoolSize时，多余的空闲线程的存活时间，即，超过corePoolSize的空闲线程会被阻塞，在指定的最大存活时间超出后会被销毁。
     * 4、unit：时间单位。
     * 5、workQueue：阻塞队列用来缓冲待执行的任务，及缓冲区。主要有下面几种阻塞队列：
     *    ArrayBlockingQueue：（有限阻塞队列）一个由数组结构组成的有界阻塞队列，按FIFO队列准则对线程进行排序。
     *    LinkedBlockingQueue：（阻塞队列）一个由链表结构组成的阻塞队列，按FIFO队列准则对线程进行排序，默认的队列长度为int的最大值，也就是无限长。
     *    SynchronousQueue：（同步队列）一个不存储元素的阻塞队列，使用此队列时，一个线程的插入操作必须等待另一个线程的删除操作，才能操作队列，否则一直阻塞。
     *    PriorityBlockingQueue：（优先阻塞队列）一个具有优先级的无界阻塞队列。优先级阻塞队列按照自然顺序进行排序，因此不允许使用null作为插入的元素；按照传入的Comparator进行排序。
     * 6、threadFactory：创建线程的工厂，支持定制。
     * 7、handler：拒绝策略，当线程数已经达到最大线程数，且阻塞队列已经存满，拒绝添加新任务时执行。主要有下面4种拒绝策略：
     *    AbortPolicy：直接丢弃，抛出RejectedExecutionException异常，默认策略。
     *    CallerRunsPolicy：只要线程池没关闭，则用调用者线程来运行任务。
     *    DiscardOldestPolicy：丢弃队列里最老的一个请求，并执行当前任务。
     *    DiscardPolicy：丢弃任务，不处理，也不会抛异常。
     */
    private static ThreadPoolExecutor executor = new ThreadPoolExecutor(6, 60, 60L, TimeUnit.SECONDS,
            new SynchronousQueue<Runnable>(), factory);

    /**
     * Exposes the same pool that getEchoInfos uses, so anything a caller submits here competes
     * with command reading for the 60-thread limit.
     */
    public static ThreadPoolExecutor getExecutor() {
        return executor;
    }

    /**
     * 执行Python脚本
     * @param pythonScriptPath Python脚本的路径
     * @param args Python脚本的参数
     * @return List<String> 返回python脚本数据，回显log
     */
    public static List<String> executePythonScript(String pythonScriptPath, String... args) {
        // The list goes to ProcessBuilder unparsed, so each argument reaches python3 intact even
        // if it contains spaces, and no shell is involved.
        List<String> cmds = new ArrayList<>();
        cmds.add("python3");

        cmds.add(pythonScriptPath);
        // 在列表末尾添加元素args
        if (Objects.nonNull(args)) {
            // A null element in args makes pb.start() throw NullPointerException, which the catch
            // below turns into an empty result.
            cmds.addAll(Arrays.asList(args));
        }
        Process process = null;
        // Starts empty so the catch block can return it unchanged when start or reading fails.
        List<String> outInfos = Collections.emptyList();
        try {
            ProcessBuilder pb = new ProcessBuilder(cmds);
            // 启动进程
            process = pb.start();
            // 等待30秒
            // 主线程循环读取子线程产生的回显日志数据，来防止子进程阻塞
            outInfos = getEchoInfos(process.getInputStream(), process.getErrorStream(), 30);
        } catch (Exception e) {
            log.error("System execute command failed!", e);
            return outInfos;
        } finally {
            // python会产生终端进程无法退出进程.这里在进程不再使用时进行销毁，防止操作系统资源耗尽.
            if (Objects.nonNull(process)) {
                // Runs after reading has finished or failed, so the result is already collected;
                // on a timeout this stops a script that is still running.
                process.destroy();
            }
        }
        return outInfos;
    }

    /**
     * 执行Linux Sh命令
     * @param command 命令
     * @return List<String> 返回shell命令的回显日志
     */
    public static List<String> executeLinuxSh(String command) {
        log.info("the execute command is: {}", command);
        if (StrUtil.isEmpty(command)) {
            log.warn("the execute command is empty.");
            return Collections.emptyList();
        }
        Process process = null;
        List<String> outInfos = Collections.emptyList();
        try {
            // Runtime.exec(String) splits the command on whitespace and runs it without a shell,
            // so quotes, pipes and redirection are passed literally;
            // executeLinuxCommandWaitTimeout is the variant that supports them.
            process = Runtime.getRuntime().exec(command);

            // 主线程循环读取子线程产生的回显日志数据，等待30秒,来防止子进程阻塞
            outInfos = getEchoInfos(process.getInputStream(), process.getErrorStream(), 30);
        } catch (Exception e) {
            log.error("System execute command failed!", e);
            return outInfos;
        } finally {
            if (Objects.nonNull(process)) {
                process.destroy();
            }
        }
        return outInfos;
    }

    /**
     * 执行linux命令
     *
     * @param command 命令
     * @return 回显日志
     */
    public static List<String> executeLinuxCommand(String command) {
        // Uses the same 30-second wait as the other fixed-timeout runners.
        return executeLinuxCommandWaitTimeout(command, 30);
    }

    /**
     * 执行Linux命令
     * @param command Linux命令
     * @param timeout 超时时间，单位为秒
     * @return 返回命令执行的响应信息列表
     */
    public static List<String> executeLinuxCommandWaitTimeout(String command, long timeout) {
        // 如果命令为空，则返回空列表
        if (StrUtil.isEmpty(command)) {
            log.warn("the execute command is empty.");
            return Collections.emptyList();
        }
        // 构造命令执行数组
        String[] cmdArr = new String[] {"/bin/sh", "-c", command};
        Process process = null;
        List<String> outInfos = Collections.emptyList();
        try {
            // 执行命令并等待进程执行完毕
            process = Runtime.getRuntime().exec(cmdArr);
            // A TimeoutException from here is caught below, so a slow command yields an empty list
            // rather than partial output.
            outInfos = getEchoInfos(process.getInputStream(), process.getErrorStream(), timeout);
        } catch (Exception e) {
            log.error("System execute command failed!", e);
            return outInfos;
        } finally {
            // 确保进程被销毁，避免资源泄露
            if (Objects.nonNull(process)) {
                process.destroy();
            }
        }
        return outInfos;
    }

    /**
     * 执行Windows中的命令，等待指定的超时时间
     *
     * @param command 命令
     * @param timeout 超时时间，单位为秒
     * @return 回显日志
     */
    public static List<String> executeWinCommandWaitTimeout(String command, long timeout) {
        if (StrUtil.isEmpty(command)) {
            log.warn("the execute command is empty.");
            return Collections.emptyList();
        }
        try {
            // 直接使用cmd执行不会进入到环境变量里，如：g++，javac等需要通过cmd /c 去执行
            return executeCommand("cmd /c " + command, timeout);
        } catch (Exception e) {
            log.error("System execute command failed!", e);
            return Collections.emptyList();
        }
    }

    /**
     * 执行Windows命令
     *
     * @param command 命令
     * @return 回显日志
     */
    public static List<String> executeWinCommand(String command) {
        return executeWinCommandWaitTimeout(command, 30);
    }

    /**
     * 执行命令
     *
     * @param command 命令
     * @return 回显日志
     * @throws ExecutionException   ExecutionException
     * @throws InterruptedException InterruptedException
     */
    private static List<String> executeCommand(String command, long timeout) throws IOException, ExecutionException, InterruptedException, TimeoutException {
        // 使用Process实例来管理系统进程
        Process process = Runtime.getRuntime().exec(command);
        // The finally block destroys the process even when getEchoInfos throws, and the exception
        // itself is left for executeWinCommandWaitTimeout to catch.
        try {
            // 主线程循环读取子线程产生的回显日志数据，来防止子进程阻塞
            return getEchoInfos(process.getInputStream(), process.getErrorStream(), timeout);
        } finally {
            // 杀死子进程，在进程不再使用时进行销毁，防止操作系统资源耗尽.
            process.destroy();
        }
    }

    /**
     * 执行Windows中的命令，等待指定的超时时间
     *
     * @param commands cmd命令列表
     * @param timeout 超时时间，单位为秒
     * @return 回显日志
     */
    public static List<String> executeWinCommands(List<String> commands, long timeout) {
        // A null or empty list returns early, so cmd is never started without input.
        if (CollectionUtil.isEmpty(commands)) {
            log.warn("the execute commands is empty.");
            return Collections.emptyList();
        }
        try {
            return executeCommands(commands, timeout);
        } catch (Exception e) {
            log.error("System execute commands failed!", e);
            return Collections.emptyList();
        }
    }

    /**
     * 执行一组命令
     *
     * @param commands 命令列表
     * @return 回显日志
     * @throws ExecutionException   ExecutionException
     * @throws InterruptedException InterruptedException
     */
    private static List<String> executeCommands(List<String> commands, long timeout) throws IOException, ExecutionException, InterruptedException, TimeoutException {
        /*
         * 启动cmd进程，通过其标准输入逐行写入命令
         */
        Process process = Runtime.getRuntime().exec("cmd");
        try {
            // Closing these streams at the end of the block ends cmd's standard input, which lets
            // cmd exit after the last command and the readers reach end of stream; without the
            // close the reads would run until the timeout. The writer uses the platform default
            // charset.
            try (OutputStream processIn = process.getOutputStream();
                 OutputStreamWriter osw = new OutputStreamWriter(processIn);
                 BufferedWriter bw = new BufferedWriter(osw)) {
                for (String command : commands) {
                    bw.write(command);
                    // Each command is followed by a line separator, so cmd runs them one after
                    // another as if typed; for example, ["cd C:\\", "dir"] lists the root folder.
                    bw.newLine();
                }
                bw.flush();
            }
            return getEchoInfos(process.getInputStream(), process.getErrorStream(), timeout);
        } finally {
            process.destroy();
        }
    }

    /**
     * 回显读取方式
     *
     * @param processOut 接收正确日志
     * @param processErr 错误日志
     * @return 回显数据
     */
    private static List<String> getEchoInfos(InputStream processOut, InputStream processErr, long timeout) throws ExecutionException, InterruptedException, TimeoutException {
        // 使用线程池去读取异常回显日志、读取执行回显日志
        Future<List<String>> outTask = executor.submit(() -> readEcho(processOut));
        // Both streams are drained at the same time so that neither pipe buffer fills and blocks
        // the child. With a SynchronousQueue, each submit needs an idle or new thread; once 60
        // threads are busy, about 30 concurrent commands, the default rejection throws
        // RejectedExecutionException.
        Future<List<String>> errTask = executor.submit(() -> readEcho(processErr));
        // 执行命令回显日志
        List<String> outInfos = outTask.get(timeout, TimeUnit.SECONDS);
        // 执行命令错误回显日志
        List<String> errInfos = errTask.get(timeout, TimeUnit.SECONDS);
        // Error output only reaches the log and never the caller, so a failing command can return
        // an empty or partial list with no exception.
        if (CollectionUtil.isNotEmpty(errInfos)) {
            log.warn("execute commands error: {}", errInfos);
        }
        return outInfos;
    }

    /**
     * 读命令回显日志
     *
     * @param echoStream 回显日志
     * @return 回显列表
     */
    private static List<String> readEcho(InputStream echoStream) throws IOException {
        // Listing the incoming stream in the resources closes it after end of stream or a read
        // error.
        try (InputStream is = echoStream;
             InputStreamReader isr = new InputStreamReader(is,
                     ApplicationContext.isWindows() ? Charset.forName("GBK") : StandardCharsets.UTF_8);
             BufferedReader br = new BufferedReader(isr)) {
            String echoInfo;
            List<String> echoInfos = new ArrayList<>();
            while ((echoInfo = br.readLine()) != null) {
                echoInfos.add(echoInfo);
            }
            return echoInfos;
        }
    }

    /**
     * 检测进程是否正在运行
     * @param processName 运行的进程
     * @return boolean 返回判断该进程是否正在运行
     */
    public static boolean isRunningProcess(String processName) {
        // 只显示含搜索字符的行文本，fi imagName eq 搜索内容
        String cmd = "tasklist -fo csv -fi \"imagename eq " + processName + '"';
        // Routed through cmd /c with the default 30-second wait, so a failed or timed-out tasklist
        // gives an empty list and the method returns false.
        List<String> results = executeWinCommand(cmd);
        for (String result : results) {
            // This is a plain substring test, so any output line containing the name counts as a
            // match.
            if (StrUtil.contains(result, processName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 杀死异常状态下软件
     * @param processName 运行语句
     */
    public static void killAbnormalSoft(String processName) {
        // f：表示强制关闭任务，im：根据进程名查找
        String cmd = "taskkill /F /IM " + '"' + processName + '"';
        // The output is only logged; whether the kill succeeded is not checked or reported to the
        // caller.
        List<String> result = executeWinCommand(cmd);
        log.info("Killing program in progress: {}， result: {}", processName, result);
    }

    /**
     * 分割集合字符串
     * 遇到完整匹配正则的行时开始新的子集合
     * @param list 字符串集合
     * @param regex 分割行的正则
     * @return 分割后的二维集合
     */
    public static List<List<String>> splitList(List<String> list, String regex) {
        List<List<String>> subLists = new ArrayList<>();
        Pattern pattern = Pattern.compile(regex);
        List<String> subList = new ArrayList<>();
        for (String line : list) {
            Matcher matcher = pattern.matcher(line);
            // matches() needs the whole line to fit the regex, not just part of it. For example,
            // with regex "A\\d", the lines [z, A1, x, A2] give [[z], [A1, x], [A2]]: lines before
            // the first match form their own group, and each matching line starts a new group.
            if (matcher.matches()) {
                // The guard stops an empty group from being added when the very first line
                // matches.
                if (!subList.isEmpty()) {
                    subLists.add(subList);
                }
                subList = new ArrayList<>();
            }
            subList.add(line);
        }
        // Flushes the last group; an empty input list yields an empty result.
        if (!subList.isEmpty()) {
            subLists.add(subList);
        }
        log.debug("splitList===subLists:{}",subLists);
        return subLists;
    }

    /**
     * 将掩码长度转换成十进制掩码
     * @param subnetMaskLength 掩码长度
     * @return 返回十进制掩码
     */
    public static String convertToDecimal(int subnetMaskLength) {
        StringBuilder binarySubnetMask = new StringBuilder();
        // 生成子网掩码的二进制表示
        for (int i = 0; i < 32; i++) {
            if (i < subnetMaskLength) {
                binarySubnetMask.append("1");
            } else {
                binarySubnetMask.append("0");
            }
        }
        // 将二进制子网掩码转换为十进制
        String[] parts = new String[4];
        for (int i = 0; i < 4; i++) {
            parts[i] = binarySubnetMask.substring(i * 8, (i + 1) * 8);
        }
        StringBuilder decimalSubnetMask = new StringBuilder();
        for (int i = 0; i < 4; i++) {
            // Each 8-bit slice is read as base 2, so 11110000 becomes 240 and a length of 20 gives
            // 255.255.240.0.
            int decimal = Integer.parseInt(parts[i], 2);
            decimalSubnetMask.append(decimal);
            if (i < 3) {
                decimalSubnetMask.append(".");
            }
        }
        return decimalSubnetMask.toString();
    }

    /**
     * Only static members exist, so instances are blocked.
     */
    private CommandExecutionUtil() {

    }
}
