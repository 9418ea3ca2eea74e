package com.syrorix.net.model;

import com.rabbitmq.client.AMQP;

/**
 * One message of the RabbitMQ channel: its text body with the exchange and routing key it goes to
 * and its AMQP properties. A message without a routing key is sent as an RPC reply.
 */
public class MqMessage {
    private final String exchange;
    private final String routingKey;
    private final String body;
    private final AMQP.BasicProperties properties;

    private MqMessage(Builder builder) {
        this.exchange = builder.exchange;
        this.routingKey = builder.routingKey;
        this.body = builder.body;
        this.properties = builder.properties;
    }

    public String getExchange() {
        return exchange;
    }

    public String getRoutingKey() {
        return routingKey;
    }

    public String getBody() {
        return body;
    }

    public AMQP.BasicProperties getProperties() {
        return properties;
    }

    public static class Builder {
        private String exchange = "";
        private String routingKey;
        private String body;
        private AMQP.BasicProperties properties;

        public Builder properties(AMQP.BasicProperties properties) {
            this.properties = properties;
            return this;
        }

        public Builder body(String body) {
            this.body = body;
            return this;
        }

        public MqMessage build() {
            return new MqMessage(this);
        }
    }
}
