/*
 * Builds one McpServer bean from the McpFeature beans in the context, unless the modern server is
 * switched off by property. The nested condition reads the enabled flag as a Boolean that defaults
 * to true, so leaving the property unset keeps the server on. ConditionalOnMissingBean lets a
 * McpServer that the application defines itself take the place of this one.
 */
package org.springframework.ai.mcp.server.common.autoconfigure;

import io.modelcontextprotocol.modern.McpSchema;
import io.modelcontextprotocol.modern.server.McpFeature;
import io.modelcontextprotocol.modern.server.McpServer;

import org.springframework.beans.factory.ObjectProvider;
import org.springframework.boot.autoconfigure.AutoConfiguration;
import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingBean;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Condition;
import org.springframework.context.annotation.ConditionContext;
import org.springframework.context.annotation.Conditional;
import org.springframework.core.type.AnnotatedTypeMetadata;

/**
 * Autoconfiguration of the modern MCP server, serving every {@link McpFeature} bean.
 */
@AutoConfiguration
@Conditional(McpServerModernAutoConfiguration.EnabledModernServerCondition.class)
public class McpServerModernAutoConfiguration {

	@Bean
	@ConditionalOnMissingBean
	public McpServer mcpServer(ObjectProvider<McpFeature> features) {
		// Features are passed in the order orderedStream gives, which follows Ordered and @Order;
		// with no feature beans the list passed is empty.
		return McpServer.builder()
			.serverInfo(McpSchema.Implementation.builder("mcp-server", "1.0.0").build())
			.features(features.orderedStream().toList())
			.build();
	}

	/**
	 * Matches unless {@code spring.ai.mcp.server.modern.enabled} is false.
	 */
	public static class EnabledModernServerCondition implements Condition {

		@Override
		public boolean matches(ConditionContext context, AnnotatedTypeMetadata metadata) {
			return context.getEnvironment().getProperty("spring.ai.mcp.server.modern.enabled", Boolean.class, true);
		}

	}

}
