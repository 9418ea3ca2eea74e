/*
 * Keeps one RabbitMQ connection and channel for the app. consumer() connects on a background
 * thread, opens a channel, declares the queue and four exchanges named after pkgName, binds the
 * queue to the direct and fanout exchanges, then starts consuming. Each delivery is acknowledged,
 * then posted as a Message through the handler to handleMessage and on to the OnMessageListener.
 * Outgoing messages go through send() into a deque that a publisher thread drains while running is
 * true. bindDept and bindGroups keep the topic bindings in step with deptId and groupIds, and
 * dispose() stops the thread and closes the channel and connection.
 */
package com.syrorix.net.mq.rabbitmq;

import android.app.Activity;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.syrorix.net.http.retorfit.RetrofitClient;
import com.syrorix.net.model.MqMessage;
import com.syrorix.util.WeakReferenceHandler;
import com.rabbitmq.client.AMQP;
import com.rabbitmq.client.Channel;
import com.rabbitmq.client.Connection;
import com.rabbitmq.client.ConnectionFactory;
import com.rabbitmq.client.DefaultConsumer;
import com.rabbitmq.client.Envelope;
import com.rabbitmq.client.MessageProperties;
import com.rabbitmq.client.RecoveryDelayHandler;
import com.rabbitmq.client.ShutdownSignalException;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.BlockingDeque;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.atomic.AtomicBoolean;

import okhttp3.ResponseBody;

/**
 * getInstance() creates one shared instance on first use, but the public constructor still allows
 * other instances, each with its own handler, deque and publisher thread.
 */
public class RabbitMQManager implements WeakReferenceHandler.Callback {

    private static RabbitMQManager instance = null;

    private String tag = RabbitMQManager.class.getSimpleName();
    private String contextPath = null;
    private String userName = "YOUR_USERNAME";
    private String passWord = "YOUR_PASSWORD";
    private String virtualHost = "/";
    /**
     * Serves as the queue name, as the routing key on the direct exchange, as the user_id header
     * in acknowledgements and as the last segment of the reacquire URL, so it must be set before
     * consumer().
     */
    private String queueName = "";
    private String host = null;
    private int port = 5672;
    /**
     * restHost and restPort are read only when building the reacquire URL.
     */
    private String restHost = null;
    private int restPort = 8080;

    private Channel channel = null;
    private Connection connection = null;

    private OnMessageListener messageListener = null;
    private WeakReferenceHandler handler = null;
    /**
     * Set to true once consuming starts and to false by dispose(); the publisher loop checks it
     * before each take.
     */
    private AtomicBoolean running = new AtomicBoolean(false);
    private Thread publisherThread = null;
    /**
     * Unbounded deque: send() appends at the tail, the publisher takes from the head, and a failed
     * publish goes back to the head, so it is retried before anything queued after it.
     */
    private BlockingDeque<MqMessage> messageQueue = new LinkedBlockingDeque<>();
    /**
     * Prefix for every exchange name, e.g. pkgName "app" gives "app.direct", "app.dept.topic",
     * "app.group.topic" and "app.fanout".
     */
    private String pkgName = null;
    /**
     * At most one department routing key is bound at a time; null means none.
     */
    private String deptId = null;
    /**
     * Group routing keys currently bound on the group topic exchange; getGroupIds() returns this
     * same set, not a copy.
     */
    private Set<String> groupIds = new HashSet<>();
    /**
     * Heartbeat timeout in seconds, passed to the connection factory in connect().
     */
    private int requestedHeartbeat = 60;

    public RabbitMQManager() {
        // The handler gets this instance as its callback, so messages that the consumer callbacks
        // send end up in handleMessage.
        handler = new WeakReferenceHandler(this);
    }

    public static RabbitMQManager getInstance() {
        if (null == instance) {
            instance = new RabbitMQManager();
        }
        return instance;
    }

    /**
     * Needs an open channel and a declared queue. It registers the consumer with manual acks and
     * then starts the publisher thread. If basicConsume throws, the error is only printed and the
     * publisher thread still starts.
     */
    private void startConsuming() {

        Log.e(tag, "订阅监听...");
        DefaultConsumer consumer = new DefaultConsumer(channel) {
            // called when the connection has been recovered
            @Override
            public void handleRecoverOk(String consumerTag) {
                super.handleRecoverOk(consumerTag);
                Log.e(tag, "恢复连接成功...");
                Message message = new Message();
                message.what = 1003;
                handler.sendMessage(message);
            }

            @Override
            public void handleDelivery(String consumerTag, Envelope envelope,
                                       AMQP.BasicProperties properties, byte[] body) throws IOException {

                /*消息确认*/
                HashMap<String, Object> headers = new HashMap<>();
                // Every acknowledgement gets a fresh random seq. msg_id copies the delivered
                // message id, which is null if the sender set none.
                headers.put("seq", UUID.randomUUID().toString());
                headers.put("user_id", queueName);
                headers.put("msg_id", properties.getMessageId());

                AMQP.BasicProperties ackProperties = new AMQP.BasicProperties
                        .Builder()
                        .headers(headers)
                        .deliveryMode(MessageProperties.TEXT_PLAIN.getDeliveryMode())
                        .contentType(MessageProperties.TEXT_PLAIN.getContentType())
                        .timestamp(new Date())
                        .build();

                // The empty-body acknowledgement goes out before the broker ack. If this publish
                // throws, the IOException leaves handleDelivery before basicAck runs, so the
                // delivery stays unacknowledged.
                channel.basicPublish("acknowledge", "acknowledge", ackProperties, null);
                // Acknowledges only this delivery tag, not every earlier one, because multiple is
                // false.
                channel.basicAck(envelope.getDeliveryTag(), false);

                // Empty bodies are still acknowledged above but are not passed to the listener.
                if (body == null || body.length <= 0) {
                    return;
                }
                // Decoded with the platform default charset.
                String s = new String(body);
                Log.e(tag, String.format(Locale.CHINA, "收到消息<<<<<<:%s", s));
                Message message = new Message();
                message.what = 1000;
                // The original properties travel with the body, so a listener can copy them into a
                // reply it passes to send().
                message.obj = new MqMessage.Builder().properties(properties).body(s).build();
                handler.sendMessage(message);
            }

            @Override
            public void handleShutdownSignal(String consumerTag, ShutdownSignalException sig) {
                super.handleShutdownSignal(consumerTag, sig);
                Log.e(tag, "连接断开...");
                Message message = new Message();
                // Code 1002 is sent when the channel shuts down. 1000, 1001 and 1003 mark a
                // delivery, a successful registration and a recovery.
                message.what = 1002;
                handler.sendMessage(message);
            }

            // called when the consumer has been registered; fetches offline messages
            @Override
            public void handleConsumeOk(String consumerTag) {
                super.handleConsumeOk(consumerTag);
                Log.e(tag, "监听成功...");
                Message message = new Message();
                message.what = 1001;
                handler.sendMessage(message);
                try {
                    // Offline messages are requested each time the consumer registration is
                    // confirmed, including after recovery re-registers it.
                    reacquire();
                } catch (Throwable throwable) {
                    throwable.printStackTrace();
                    Log.e(tag, throwable.getMessage());
                    Log.e(tag, throwable.getCause().toString());
                }
            }
        };
        try {
            // autoAck is false, so each delivery waits for the explicit basicAck in
            // handleDelivery.
            channel.basicConsume(queueName, false, consumer);
        } catch (Exception e) {
            e.printStackTrace();
        }
        running.set(true);
        // publishes queued messages; messages without a routing key are sent as RPC replies
        publisherThread = new Thread(new Runnable() {
            @Override
            public void run() {
                // When dispose() interrupts the thread, takeFirst throws and message stays null,
                // so the loop skips it, rechecks running and ends.
                while (running.get()) {
                    MqMessage message = null;
                    try {
                        message = messageQueue.takeFirst();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    if (null == message)
                        continue;
                    String body = message.getBody();
                    if (TextUtils.isEmpty(body))
                        continue;
                    AMQP.BasicProperties rpcProperties = message.getProperties();

                    // A message with a routing key goes to its own exchange with its own
                    // properties. One without a routing key is treated as an RPC reply below.
                    if (!TextUtils.isEmpty(message.getRoutingKey())) {
                        try {
                            channel.basicPublish(message.getExchange(), message.getRoutingKey(), rpcProperties,
                                    message.getBody().getBytes());
                        } catch (Exception ioException) {
                            ioException.printStackTrace();
                            // A failed message is put back at the head of the queue and retried
                            // after a pause, so automatic recovery can restore the channel.
                            requeueAfterFailure(message);
                        }
                        continue;
                    }

                    if (null == rpcProperties)
                        continue;

                    // As written, replyTo receives the incoming correlation id and correlationId
                    // receives the incoming reply-to queue name. Both must be non-empty, or the
                    // message is dropped.
                    String replyTo = rpcProperties.getCorrelationId();
                    String correlationId = rpcProperties.getReplyTo();
                    if (TextUtils.isEmpty(replyTo) || TextUtils.isEmpty(correlationId))
                        continue;

                    // New properties replace the incoming ones. Only the correlation id is carried
                    // over, so a message with correlationId "c1" and replyTo "q1" is published to
                    // the default exchange with routing key "q1" and correlation id "c1".
                    rpcProperties = new AMQP.BasicProperties
                            .Builder()
                            .deliveryMode(MessageProperties.TEXT_PLAIN.getDeliveryMode())
                            .contentType(MessageProperties.TEXT_PLAIN.getContentType())
                            .timestamp(new Date())
                            .correlationId(replyTo)
                            .build();

                    try {
                        channel.basicPublish("", correlationId, rpcProperties, message.getBody().getBytes());
                    } catch (Exception ioException) {
                        ioException.printStackTrace();
                        requeueAfterFailure(message);
                    }
                }
            }
        });
        publisherThread.start();
    }

    /**
     * Runs on the publisher thread. The 30-second sleep holds back every later message, and the
     * same message is retried again and again until it publishes or running turns false.
     */
    private void requeueAfterFailure(MqMessage message) {
        messageQueue.offerFirst(message);
        try {
            Thread.sleep(30 * 1000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Keeps a single department binding. A new non-empty id unbinds the previous one and binds the
     * queue to the dept topic exchange with the id as routing key. The same id does nothing, and
     * null or empty just unbinds. deptId changes only after a successful bind.
     */
    public void bindDept(String deptId) {
        if (!TextUtils.isEmpty(deptId)) {
            if (!deptId.equals(this.deptId)) {
                unbindDept(this.deptId);
                Log.e(tag, String.format("与机构%s绑定...", deptId));
                try {
                    channel.queueBind(queueName, String.format(Locale.CHINA, "%s.dept.topic", pkgName), deptId);
                    this.deptId = deptId;
                    Log.e(tag, String.format("与机构%s绑定成功...", deptId));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else {
            unbindDept(this.deptId);
        }
    }

    /**
     * Makes the bound groups match the argument. First it binds the missing ones, then it unbinds
     * the extras, looping over a copy because unbindGroup removes from groupIds. Example: bound
     * {a,b}, given {b,c} binds c, unbinds a, leaving {b,c}. Null or empty unbinds all.
     */
    public void bindGroups(Set<String> groupIds) {
        if (null != groupIds && groupIds.size() > 0) {
            for (String groupId : groupIds) {
                if (!this.groupIds.contains(groupId)) {
                    Log.e(tag, String.format("与群组%s绑定...", groupId));
                    try {
                        channel.queueBind(queueName, String.format(Locale.CHINA, "%s.group.topic", pkgName), groupId);
                        this.groupIds.add(groupId);
                        Log.e(tag, String.format("与群组%s绑定成功...", groupId));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            for (String groupId : new HashSet<>(this.groupIds)) {
                if (!groupIds.contains(groupId)) {
                    unbindGroup(groupId);
                }
            }
        } else {
            for (String groupId : new HashSet<>(this.groupIds)) {
                unbindGroup(groupId);
            }
        }
    }

    /**
     * Acts only when the argument equals the current deptId. The field is cleared only after the
     * unbind succeeds.
     */
    private void unbindDept(String deptId) {
        if (!TextUtils.isEmpty(deptId) && deptId.equals(this.deptId)) {
            Log.e(tag, String.format("与机构%s解绑...", deptId));
            try {
                channel.queueUnbind(queueName, String.format(Locale.CHINA, "%s.dept.topic", pkgName), deptId);
                this.deptId = null;
                Log.e(tag, String.format("与机构%s绑定解绑...", deptId));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Turns on automatic connection and topology recovery, so the client re-creates the channel,
     * queue, bindings and consumer after a network failure. If newConnection throws, it sleeps 30
     * seconds and calls itself again, so it returns only once a connection attempt completes,
     * blocking the calling thread until then.
     */
    public boolean connect() {
        Log.e(tag, "建立连接...");
        try {
            ConnectionFactory factory = new ConnectionFactory();
            factory.setHost(host);
            factory.setPort(port);
            factory.setUsername(userName);
            factory.setPassword(passWord);
            factory.setVirtualHost(virtualHost);
            factory.setAutomaticRecoveryEnabled(true);
            factory.setConnectionTimeout(30 * 1000);
            factory.setRecoveryDelayHandler(new RecoveryDelayHandler.ExponentialBackoffDelayHandler());
            factory.setNetworkRecoveryInterval(60 * 1000);
            factory.setTopologyRecoveryEnabled(true);
            factory.setRequestedHeartbeat(requestedHeartbeat);
            connection = factory.newConnection();
            return connection.isOpen();
        } catch (Exception e) {
            e.printStackTrace();
            try {
                Thread.sleep(30 * 1000);
            } catch (InterruptedException ex) {
                ex.printStackTrace();
            }
            return connect();
        }
    }

    /**
     * Setup runs on a new thread because connect() can block for a long time. Each step that fails
     * ends the chain, and an already open connection and channel make the call do nothing.
     */
    public void consumer() {
        new Thread() {
            @Override
            public void run() {
                if (isConnected())
                    return;
                if (!connect())
                    return;
                Log.e(tag, "建立连接成功...");
                if (!createChannel())
                    return;
                Log.e(tag, "创建通道成功...");
                declareExchangeAndQueue();
            }
        }.start();
    }

    public Channel getChannel() {
        return channel;
    }

    public String getDeptId() {
        return deptId;
    }

    public Set<String> getGroupIds() {
        return groupIds;
    }

    /**
     * Returns false when there is no connection, when channel creation throws, or when the channel
     * is not open.
     */
    public boolean createChannel() {
        Log.e(tag, "创建通道...");
        try {
            if (null != connection) {
                channel = connection.createChannel();
                if (null != channel) {
                    return channel.isOpen();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * The queue is durable, not exclusive and auto-deleted, and all four exchanges are durable.
     * Any exception skips the remaining steps, including startConsuming.
     */
    public void declareExchangeAndQueue() {
        try {
            if (null == channel)
                return;
            Log.e(tag, "声明队列...");
            channel.queueDeclare(queueName, true, false, true, null);
            Log.e(tag, "声明队列成功...");

            Log.e(tag, "申明交换机...");
            channel.exchangeDeclare(String.format(Locale.CHINA, "%s.direct", pkgName), "direct", true);
            channel.exchangeDeclare(String.format(Locale.CHINA, "%s.dept.topic", pkgName), "topic", true);
            channel.exchangeDeclare(String.format(Locale.CHINA, "%s.group.topic", pkgName), "topic", true);
            channel.exchangeDeclare(String.format(Locale.CHINA, "%s.fanout", pkgName), "fanout", true);
            Log.e(tag, "申明交换机成功...");

            Log.e(tag, String.format("队列:%s与点对点交换机绑定...", queueName));
            // Using queueName as the routing key means direct-exchange messages addressed to this
            // queue name reach it.
            channel.queueBind(queueName, String.format(Locale.CHINA, "%s.direct", pkgName), queueName);
            Log.e(tag, String.format("队列:%s与点对点交换机绑定成功...", queueName));

            Log.e(tag, "与广播交换机绑定...");
            // Fanout exchanges ignore the routing key, so an empty key is enough.
            channel.queueBind(queueName, String.format(Locale.CHINA, "%s.fanout", pkgName), "");
            Log.e(tag, "与广播交换机绑定成功...");
            startConsuming();
        } catch (Exception e) {
            Log.e(tag, "声明队列失败...");
            e.printStackTrace();
        }
    }

    /**
     * Stops the publisher first, so no publish is tried on a closing channel. Messages still in
     * messageQueue stay there. Each field is nulled only after a successful close of an open
     * channel or connection.
     */
    public void dispose() {
        running.set(false);
        if (null != publisherThread) {
            publisherThread.interrupt();
        }
        Log.e(tag, "断开连接...");
        try {
            if (null != channel && channel.isOpen()) {
                channel.close();
                channel = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            if (null != connection && connection.isOpen()) {
                connection.close();
                connection = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Does nothing for a group not in groupIds. The group is removed from the set only after the
     * unbind succeeds.
     */
    private void unbindGroup(String groupId) {
        if (!TextUtils.isEmpty(groupId) && null != groupIds && groupIds.contains(groupId)) {
            Log.e(tag, String.format("与群组%s解绑...", groupId));
            try {
                channel.queueUnbind(queueName, String.format(Locale.CHINA, "%s.group.topic", pkgName), groupId);
                groupIds.remove(groupId);
                Log.e(tag, String.format("与群组%s解绑成功...", groupId));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void handleMessage(Activity activity, Message message) {
        switch (message.what) {
            case 1001:
                messageListener.onConsumeOk();
                break;
            case 1000:
                if (null != messageListener && null != message.obj && message.obj instanceof MqMessage) {
                    try {
                        messageListener.onReceive((MqMessage) message.obj);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
            case 1002:
                messageListener.onShutdownSignal();
                break;
            case 1003:
                messageListener.onRecoverOk();
                break;
        }
    }

    public boolean isConnected() {
        // True only when both the channel and the connection exist and are open.
        return null != channel && null != connection && channel.isOpen() && connection.isOpen();
    }

    public void reacquire() {
        String url = String.format(Locale.CHINA, "http://%s:%d/%s/api/message/reacquire/user/%s",
                restHost, restPort, contextPath, queueName);
        Log.e(tag, url);
        // The request and its callbacks run on the io scheduler. The response body is never read;
        // each outcome is only logged.
        RetrofitClient.getInstance()._get(url)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribe(new Observer<ResponseBody>() {
                    @Override
                    public void onError(Throwable throwable) {
                        throwable.printStackTrace();
                        Log.e(tag, String.format("获取离线消息失败...%s", throwable.getMessage()));
                    }

                    @Override
                    public void onNext(ResponseBody responseBody) {
                        Log.e(tag, "获取离线消息成功...");
                    }

                    @Override
                    public void onComplete() {
                        Log.e(tag, "获取离线消息结束...");
                    }

                    @Override
                    public void onSubscribe(Disposable d) {
                        Log.e(tag, "获取离线消息...");
                    }
                });
    }

    /**
     * Only validates and enqueues; the publisher thread does the actual publish once consuming has
     * started. Null messages and empty bodies are dropped without notice.
     */
    public synchronized void send(MqMessage message) {
        if (null == message)
            return;
        String body = message.getBody();
        if (TextUtils.isEmpty(body))
            return;

        Log.e(tag, String.format(Locale.CHINA, "发送消息>>>>>>:%s", message.getBody()));

        try {
            messageQueue.putLast(message);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    public void setContextPath(String contextPath){
        this.contextPath = contextPath;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public void setMessageListener(OnMessageListener messageListener) {
        this.messageListener = messageListener;
    }

    public void setPassWord(String passWord) {
        this.passWord = passWord;
    }

    public void setPkgName(String pkgName) {
        this.pkgName = pkgName;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public void setQueueName(String queueName) {
        this.queueName = queueName;
    }

    public void setRequestedHeartbeat(int requestedHeartbeat) {
        this.requestedHeartbeat = requestedHeartbeat;
    }

    public void setRestHost(String restHost) {
        this.restHost = restHost;
    }

    public void setRestPort(int restPort) {
        this.restPort = restPort;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setVirtualHost(String virtualHost) {
        this.virtualHost = virtualHost;
    }

    /**
     * Each callback matches one handler code: onConsumeOk 1001, onReceive 1000, onShutdownSignal
     * 1002, onRecoverOk 1003.
     */
    public interface OnMessageListener {

        void onConsumeOk();

        void onReceive(MqMessage body);

        void onShutdownSignal();

        void onRecoverOk();
    }

}
