/*
 * Reads the stdio flag as a Boolean that defaults to false and negates it, so both an absent flag
 * and an explicit false match.
 */
package org.springframework.ai.mcp.server.common.autoconfigure;

import org.springframework.context.annotation.Condition;
import org.springframework.context.annotation.ConditionContext;
import org.springframework.core.type.AnnotatedTypeMetadata;

/**
 * Matches unless {@code spring.ai.mcp.server.stdio} is true.
 */
public class McpServerStdioDisabledCondition implements Condition {

	@Override
	public boolean matches(ConditionContext context, AnnotatedTypeMetadata metadata) {
		return !context.getEnvironment().getProperty("spring.ai.mcp.server.stdio", Boolean.class, false);
	}

}
